/*
 * MyBatis mapper for budget snapshot data; beyond the base mapper it adds one lookup that takes a
 * version code and a list of control dimension option ids.
 */
package com.renrelin.sip.tpm.budget.domain.version.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.budget.domain.version.entity.BudgetSnapshotData;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface BudgetSnapshotDataMapper extends MyBaseMapper<BudgetSnapshotData> {
    List<BudgetSnapshotData> selectByColtrolDimensionIds(@Param("versionCode") String versionCode, @Param("list") List<Long> controlDimensionOptionIds);
}
