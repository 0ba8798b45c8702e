/*
 * Mapper for diff comparison records. It adds a bulk insert that takes the whole list in one call,
 * bound as list.
 */
package com.renrelin.sip.contract.domain.contract.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.contract.entity.DiffDataContrast;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface DiffDataContrastMapper extends MyBaseMapper<DiffDataContrast> {

    int batchInsert(@Param("list")List<DiffDataContrast> diffDataContrastList);
}
