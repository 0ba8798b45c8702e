/*
 * Adds one batch insert for ContractGuidelineAccrual to the base mapper. The list is bound as
 * accrualList rather than list, so the statement must iterate under that name, and the int
 * returned is the row count.
 */
package com.renrelin.sip.contract.domain.contract.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.contract.entity.ContractGuidelineAccrual;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ContractGuidelineAccrualMapper extends MyBaseMapper<ContractGuidelineAccrual> {
	/**
	 * 新增计提记录
	 * @param accrualList
	 * @return
	 */
	int batchInsert(@Param("accrualList") List<ContractGuidelineAccrual> accrualList);

}
