/*
 * Serves the budget form list. Paging and single-record lookups go straight to
 * BudgetAllBusinessService, while delete picks the domain service by form type. Import forms are
 * removed through the import allocation service without the shared delete check. Transfer, append
 * and every other known type first pass deleteCheck, then have their rows and header removed by
 * their own service.
 */
package com.renrelin.sip.tpm.budget.application.Impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.tpm.budget.application.BudgetPageListApiService;
import com.renrelin.sip.tpm.budget.domain.allBusiness.service.BudgetAllBusinessService;
import com.renrelin.sip.tpm.budget.domain.appendTs.service.BudgetAppendTsService;
import com.renrelin.sip.tpm.budget.domain.importTs.service.BudgetImportAllocationService;
import com.renrelin.sip.tpm.budget.domain.modifiedTs.service.BudgetModifiedTsService;
import com.renrelin.sip.tpm.budget.domain.transferTs.service.BudgetTransferTsService;
import com.renrelin.sip.tpm.budget.domain.transferTs.service.BudgetTsCommonServiceImpl;
import com.renrelin.sip.tpm.budget.dto.query.BudgetPageListQueryDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetPageEnums;
import com.renrelin.sip.tpm.budget.vo.BudgetAllBusinessVO;
import com.renrelin.sip.utils.Asserts;

import jakarta.annotation.Resource;

import java.util.Objects;

import org.springframework.stereotype.Service;

/**
 * @Description 预算列表
 */
@Service
public class BudgetPageListApiServiceImpl implements BudgetPageListApiService {

    @Resource
    private BudgetAllBusinessService budgetAllBusinessService;
    @Resource
    private BudgetImportAllocationService budgetImportAllocationService;
    @Resource
    private BudgetTransferTsService budgetTransferTsService;
    @Resource
    private BudgetAppendTsService budgetAppendTsService;
    @Resource
    private BudgetModifiedTsService budgetModifiedTsService;
    @Resource
    private BudgetTsCommonServiceImpl budgetTsCommonService;

    @Override
    public IPage<BudgetAllBusinessVO> page(BudgetPageListQueryDTO budgetPageListQueryDTO) {
        return budgetAllBusinessService.page(budgetPageListQueryDTO);
    }

    @Override
    public BudgetAllBusinessVO selectInfoById(Long id) {
        return budgetAllBusinessService.selectInfoById(id);
    }

    /**
     * 按单据类型删除：预算分配(AOP/LE)、调拨、增补、调整
     */
    @Override
    public Boolean delete(String type, Long id) {
        // An unknown type code yields null and fails with PARAM_ERROR before the switch, which
        // would otherwise throw NullPointerException on a null enum.
        BudgetPageEnums pageEnum = BudgetPageEnums.getByCode(type);
        Asserts.fail(Objects.isNull(pageEnum), BusinessErrorCode.PARAM_ERROR);
        switch (pageEnum) {
            // AOP and LE import forms share one branch and skip deleteCheck.
            case BUDGET_IMPORT_AOP:
            case BUDGET_IMPORT_LE:
                return budgetImportAllocationService.delete(id);
            case BUDGET_ALLOT:
                budgetTsCommonService.deleteCheck(id);
                return budgetTransferTsService.deleteRelated(id);
            case BUDGET_APPEND:
                budgetTsCommonService.deleteCheck(id);
                return budgetAppendTsService.deleteRelated(id);
            // Any other enum value lands here and is deleted as an adjustment, so a newly added
            // page type is handled this way until it gets its own case.
            default:
                budgetTsCommonService.deleteCheck(id);
                return budgetModifiedTsService.deleteRelated(id);
        }
    }
}
