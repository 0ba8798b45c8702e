/*
 * Spring service subclass of the base setting service; it overrides only
 * budgetSettingControlTypeList, which logs first and then delegates.
 */
package com.renrelin.sip.budget.application.bu3307;

import com.renrelin.sip.tpm.budget.application.Impl.BudgetSettingApiServiceImpl;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingControlTypeVO;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
public class Bu3307BudgetSettingApiServiceImpl extends BudgetSettingApiServiceImpl {

    /**
     * Passes the year and the owner code to the parent in the same order, unchecked, so null or
     * empty values behave as the parent decides.
     */
    @Override
    public List<BudgetSettingControlTypeVO> budgetSettingControlTypeList(String settingYear, String budgetOwnerCode) {
        log.info("Budget-Bu3007重新定义该接口");
        return super.budgetSettingControlTypeList(settingYear, budgetOwnerCode);
    }
}
