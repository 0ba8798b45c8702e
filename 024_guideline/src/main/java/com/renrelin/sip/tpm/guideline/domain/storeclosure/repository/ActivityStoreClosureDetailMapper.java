/*
 * Declares MyBatis data access for the detail rows of a store closure rule: bulk insert, lookup by
 * rule id, and a delete by rule id that also records the operator.
 */
package com.renrelin.sip.tpm.guideline.domain.storeclosure.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.guideline.domain.storeclosure.entity.ActivityStoreClosureDetail;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ActivityStoreClosureDetailMapper extends MyBaseMapper<ActivityStoreClosureDetail> {
    /**
     * The "list" name is how the mapped SQL refers to the rows. MyBatis reports the affected row
     * count as the int result.
     */
    int batchSave(@Param("list") List<ActivityStoreClosureDetail> list);

    List<ActivityStoreClosureDetail> selectByRuleId(@Param("ruleId") Long ruleId);

    int logicDeleteByRuleId(@Param("ruleId") Long ruleId, @Param("operator") TokenUser operator);
}
