/*
 * Creates budget version records by generating a version code from a business code enum and its
 * parameters, then stamping and saving the version for the current token user.
 */
package com.renrelin.sip.tpm.budget.domain.version.service;

import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.budget.domain.version.entity.BudgetVersion;
import com.renrelin.sip.tpm.budget.domain.version.repository.BudgetVersionMapper;
import com.renrelin.sip.tpm.budget.enums.BudgetBusinessCodeEnum;
import com.renrelin.sip.utils.BusinessCodeGenerator;

import jakarta.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@Slf4j
public class BudgetVersionService extends MyBaseService<BudgetVersionMapper, BudgetVersion> {
    @Resource
    private SysClient sysClient;

    /**
     * Delegates to BusinessCodeGenerator, so the enum and the params passed in decide the code's
     * format.
     */
    public String getVersionCode(BudgetBusinessCodeEnum budgetCodeEnum, Object... params) {
        return BusinessCodeGenerator.generateCode(budgetCodeEnum, params);
    }

    /**
     * Fills in the caller's object (generated code, source type from the enum's business type,
     * enabled status) before saveOrUpdate, so the saved row carries the code; the returned value
     * is that same instance.
     */
    public BudgetVersion saveBudgetVersion(BudgetBusinessCodeEnum budgetCodeEnum, BudgetVersion budgetVersion, Object... params) {
        String versionCode = getVersionCode(budgetCodeEnum, params);
        budgetVersion.setVersionCode(versionCode);
        budgetVersion.setSourceType(budgetCodeEnum.getBusinessType());
        budgetVersion.setStatus(BaseStatus.ENABLED.getCode());
        baseMapper.saveOrUpdate(budgetVersion, getTokenUser());
        return budgetVersion;
    }
}
