/*
 * Declares paging through a MyBatis-Plus IPage of BudgetAllBusinessVO, a lookup by id returning
 * the same VO type, and a delete needing a String type beside the id.
 */
package com.renrelin.sip.tpm.budget.application;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.tpm.budget.dto.query.BudgetPageListQueryDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetAllBusinessVO;

public interface BudgetPageListApiService {
    IPage<BudgetAllBusinessVO> page(BudgetPageListQueryDTO budgetPageListQueryDTO);

    BudgetAllBusinessVO selectInfoById(Long id);

    Boolean delete(String type, Long id);

}
