/*
 * MyBatis mapper for the budget work-handover list; passing the Page lets the pagination plugin
 * page the statement, and the query dto is bound under the name dto.
 */
package com.renrelin.sip.tpm.budget.domain.workHandover.repository;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface BudgetWorkHandoverMapper {

    /**
     * 查询列表
     */
    List<WorkHandoverListVO> selectList(Page<WorkHandoverListVO> page, @Param("dto") WorkHandoverListQueryDTO dto);
}
