package com.renrelin.sip.tpm.activity.domain.project.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.tpm.activity.dto.Budget4ProjectDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetControlListVO;
import com.renrelin.sip.tpm.budget.vo.BudgetControlTimeTsVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 项目预算选择 Mapper（只读查询，无对应实体）
 */
public interface ProjectBudgetSelectorMapper {

    /**
     * 分页查询项目可选的预算控制列表
     */
    IPage<BudgetControlListVO> budgetControlList4Project(Page<BudgetControlListVO> page, @Param("dto") Budget4ProjectDTO dto);

    /**
     * 查询分配维度在各月份的控制金额
     */
    List<BudgetControlTimeTsVO> selectBudgetControlTimeList(@Param("allocationDimensionIdList") List<Long> allocationDimensionIdList, @Param("timeList") List<String> timeList);
}
