/*
 * Static helpers used while syncing external budget data. They skip blank values, pick fallbacks,
 * parse loose year and period text into a four-digit year and yyyyMM, translate a scenario into
 * the budget versions it affects, translate a commitment item prefix into a template code, and
 * pull a readable message from an exception chain. The class keeps no state beyond its compiled
 * patterns and cannot be instantiated.
 */
package com.renrelin.sip.tpm.budget.application.Impl;

import cn.hutool.core.util.StrUtil;

import com.renrelin.sip.tpm.budget.constants.BudgetConstant;
import com.renrelin.sip.tpm.budget.enums.BudgetVersionTypeEnum;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 外部预算同步 工具方法
 */
final class BudgetExternalSyncHelper {

    /**
     * 年度：含一个四位数字，如 2025、FY2025、2025年
     */
    private static final Pattern YEAR_PATTERN = Pattern.compile("^\\D*(\\d{4})\\D*$");
    /**
     * 带年度的期间：如 202501、2025-01、2025P1、2025年1月
     */
    private static final Pattern YEAR_MONTH_PATTERN = Pattern.compile("^\\D*(\\d{4})\\D*(\\d{1,2})\\D*$");
    /**
     * 仅月份的期间：如 1、01、P01、M1、1月
     */
    private static final Pattern MONTH_PATTERN = Pattern.compile("^\\D*(\\d{1,2})\\D*$");

    private BudgetExternalSyncHelper() {
    }

    static void addNotBlank(Set<String> set, String value) {
        if (StrUtil.isNotBlank(value)) {
            set.add(value);
        }
    }

    static String firstNotBlank(String first, String second) {
        return StrUtil.isNotBlank(first) ? first : second;
    }

    static String trimToNull(String value) {
        return StrUtil.trimToNull(value);
    }

    /**
     * 预算年度，格式错误返回null
     */
    static String normalizeBudgetYear(String year) {
        // Null input becomes empty and returns null. Exactly one run of four digits must appear:
        // "FY2025" gives 2025, while "20251" and "25" give null.
        Matcher matcher = YEAR_PATTERN.matcher(StrUtil.trimToEmpty(year));
        return matcher.matches() ? matcher.group(1) : null;
    }

    /**
     * 预算期间转为yyyyMM，只有月份时取预算年度；格式错误返回null
     */
    static String normalizeTime(String time, String budgetYear) {
        String value = StrUtil.trimToEmpty(time);
        String year;
        String month;
        // Year plus month is tried first. "2025-01" gives 2025 and 01, "202501" gives 2025 and 01
        // because the year group takes the first four digits, and "2025P1" gives 2025 and 1.
        Matcher matcher = YEAR_MONTH_PATTERN.matcher(value);
        if (matcher.matches()) {
            year = matcher.group(1);
            month = matcher.group(2);
        } else {
            // Otherwise a bare month takes budgetYear as its year, so "P3" with budgetYear 2025
            // becomes 202503. A blank budgetYear returns null, and budgetYear itself is used as
            // given, without checks.
            matcher = MONTH_PATTERN.matcher(value);
            if (!matcher.matches() || StrUtil.isBlank(budgetYear)) {
                return null;
            }
            year = budgetYear;
            month = matcher.group(1);
        }
        // parseInt only ever sees one or two digits, so it cannot overflow. Values such as "0",
        // "00" or "13" fail the range check and return null.
        int monthValue = Integer.parseInt(month);
        if (monthValue < 1 || monthValue > 12) {
            return null;
        }
        // %02d pads single-digit months, so year 2025 with month 1 gives "202501".
        return year + String.format("%02d", monthValue);
    }

    /**
     * 预算场景对应的预算版本：budget 同时生成AOP和LE，budget_cut 只调整LE
     */
    static List<BudgetVersionTypeEnum> mapVersionType(String scenariosId) {
        String scene = StrUtil.trimToEmpty(scenariosId);
        // Scenario matching ignores case and surrounding spaces. Any other value, including null,
        // yields an empty list, so callers get no version instead of an error.
        if (BudgetConstant.EXTERNAL_SCENE_BUDGET.equalsIgnoreCase(scene)) {
            return List.of(BudgetVersionTypeEnum.AOP, BudgetVersionTypeEnum.LE);
        }
        if (BudgetConstant.EXTERNAL_SCENE_BUDGET_CUT.equalsIgnoreCase(scene)) {
            return List.of(BudgetVersionTypeEnum.LE);
        }
        return Collections.emptyList();
    }

    /**
     * 承诺项目对应的预算模板简码，无法匹配返回null
     */
    static String mapCommitmentToTemplateCode(String commitmentItemId) {
        String commitmentItem = StrUtil.trimToEmpty(commitmentItemId);
        // Prefixes are tested in this order, so if one prefix constant starts with the other, the
        // first test wins.
        if (commitmentItem.startsWith(BudgetConstant.EXTERNAL_COMMITMENT_ITEM_P)) {
            return BudgetConstant.EXTERNAL_COMMITMENT_ITEM_TEMPLATE_P;
        }
        if (commitmentItem.startsWith(BudgetConstant.EXTERNAL_COMMITMENT_ITEM_G2N)) {
            return BudgetConstant.EXTERNAL_COMMITMENT_ITEM_TEMPLATE_G2N;
        }
        return null;
    }

    /**
     * 取异常信息，无信息时取原因，再无则取异常类名
     */
    static String extractErrorMessage(Exception ex) {
        Throwable throwable = ex;
        // Walks down the cause chain until it finds a non-blank message. It stops at the first
        // throwable with no cause, and if that one also has no message, its simple class name is
        // returned.
        while (StrUtil.isBlank(throwable.getMessage()) && throwable.getCause() != null) {
            throwable = throwable.getCause();
        }
        return StrUtil.isNotBlank(throwable.getMessage()) ? throwable.getMessage() : throwable.getClass().getSimpleName();
    }
}
