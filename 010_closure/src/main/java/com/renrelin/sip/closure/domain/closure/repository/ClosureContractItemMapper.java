/*
 * Mapper for closure KA contract term items. It has two queries returning view objects and one
 * returning entity rows for a closure id.
 */
package com.renrelin.sip.closure.domain.closure.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.closure.domain.closure.entity.ClosureContractItem;
import com.renrelin.sip.closure.vo.ClosureContractItemVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 闭环KA合同期项明细表 Mapper 接口
 * </p>
 *
 */
public interface ClosureContractItemMapper extends MyBaseMapper<ClosureContractItem> {

	List<ClosureContractItemVO> selectClosureContractItem(@Param("soldToCode") String soldToCode,
														  @Param("yearMonth") Integer yearMonth, @Param("expenseTypeCode") String expenseTypeCode,
														  @Param("statusList") List<String> statusList,@Param("contractTermCode") String contractTermCode);

	/**
	 * Takes only a list of codes, bound as list, in place of the separate filters above.
	 */
	List<ClosureContractItemVO> selectClosureContractItemNew(@Param("list") List<String> collect);

    List<ClosureContractItem> selectByClosurecId(@Param("closureId") Long closureId);
}
