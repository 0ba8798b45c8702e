package com.renrelin.sip.tpm.budget.domain.app.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.tpm.budget.dto.query.BudgetAppApprovedQueryDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetAppApprovePageVO;

import org.apache.ibatis.annotations.Param;

/**
 * BudgetAppMapper
 */
public interface BudgetAppMapper {

    /**
     * 年度预算分页
     * @param page
     * @param dto
     * @return
     */
    IPage<BudgetAppApprovePageVO> page(@Param("page")Page<BudgetAppApprovePageVO> page, @Param("dto")BudgetAppApprovedQueryDTO dto);
}
