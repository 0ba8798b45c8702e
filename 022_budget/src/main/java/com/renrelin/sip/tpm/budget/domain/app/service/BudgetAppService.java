/*
 * Serves a page of budget approval documents with money columns rescaled into a unit configured
 * per budget year. The mapper fetches the page first, then the rows' years select control rules of
 * one code, and each row's amounts are divided by its year's value, falling back to the default
 * entry and then to 1.
 */
package com.renrelin.sip.tpm.budget.domain.app.service;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.tpm.budget.domain.app.repository.BudgetAppMapper;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingControlRules;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingControlRulesServiceImpl;
import com.renrelin.sip.tpm.budget.dto.query.BudgetAppApprovedQueryDTO;
import com.renrelin.sip.tpm.budget.enums.ControlRulesParam;
import com.renrelin.sip.tpm.budget.vo.BudgetAppApprovePageVO;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 预算审批
 */
@Service
@Slf4j
public class BudgetAppService {

    @Resource
    private BudgetAppMapper budgetAppMapper;

    @Resource
    private BudgetSettingControlRulesServiceImpl budgetSettingControlRulesService;

    /**
     * 预算审批单据分页
     *
     * @param dto dto
     * @return PageResult<BudgetAppApprovePageVO>
     */
    public PageResult<BudgetAppApprovePageVO> page(BudgetAppApprovedQueryDTO dto) {
        Page<BudgetAppApprovePageVO> page = MybatisPlusUtil.startPage(dto);
        IPage<BudgetAppApprovePageVO> pageList = budgetAppMapper.page(page, dto);
        // An empty page is returned at once, so no rule lookup runs with an empty year list.
        if (CollUtil.isEmpty(pageList.getRecords())) {
            return PageResult.restPage(pageList);
        }
        // Blank years are dropped and duplicates removed, so rows with years A, A and blank query
        // only [A].
        List<String> budgetYears = pageList.getRecords().stream().map(BudgetAppApprovePageVO::getBudgetYear)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .collect(Collectors.toList());

        List<BudgetSettingControlRules> budgetSettingControlRules = budgetSettingControlRulesService
                .getRulesBySettingYearsAndCode(budgetYears, ControlRulesParam.CODE_3.getParamCode());
        // Rules sharing a setting year keep the later value instead of making toMap throw on a
        // duplicate key.
        Map<String, String> settingMap = budgetSettingControlRules.stream()
                .collect(Collectors.toMap(BudgetSettingControlRules::getSettingYear, BudgetSettingControlRules::getValue, (v1, v2) -> v2));
        pageList.getRecords().forEach(item -> {
            // A row with no rule for its year, including a null year, uses the default entry; if
            // that too is absent moneyType is null.
            String moneyType = settingMap.containsKey(item.getBudgetYear()) ? settingMap.get(item.getBudgetYear())
                    : settingMap.get("default");
            // The rule value must parse as a decimal; a value of 0 makes divide throw
            // ArithmeticException, and the fallback divisor 1 only rounds to two places.
            BigDecimal amountUnit = moneyType != null ? new BigDecimal(moneyType) : BigDecimal.ONE;
            if (item.getGs() != null) {
                // Null amounts stay null; e.g. GS 123456.789 with unit 10000 becomes 12.35.
                item.setGs(item.getGs().divide(amountUnit, 2, RoundingMode.HALF_UP));
            }
            if (item.getAllotTs() != null) {
                item.setAllotTs(item.getAllotTs().divide(amountUnit, 2, RoundingMode.HALF_UP));
            }
            if (item.getBudgetAmount() != null) {
                item.setBudgetAmount(item.getBudgetAmount().divide(amountUnit, 2, RoundingMode.HALF_UP));
            }
        });
        // Records were changed in place, so the same page now carries the scaled amounts.
        return PageResult.restPage(pageList);
    }


}
