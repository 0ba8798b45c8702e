package com.renrelin.sip.tpm.budget.domain.refund.service;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.tpm.budget.domain.refund.entity.RefundBudgetGs;
import com.renrelin.sip.tpm.budget.domain.refund.entity.RefundBudgetOccupyTs;
import com.renrelin.sip.tpm.budget.domain.refund.entity.RefundBudgetTs;
import com.renrelin.sip.tpm.budget.domain.refund.repository.RefundMapper;
import com.renrelin.sip.tpm.budget.enums.ControlTypeEnum;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Thin service over RefundMapper. Only getControlType adds any logic.
 */
@Service
public class RefundService extends BaseApplicationService {

    @Resource
    private RefundMapper refundMapper;

    public List<String> year() {
       return refundMapper.getBudgetYearList();
    }

    /**
     * 获取导入的预算占用明细表
     *
     * @param year 年份
     * @param materialSeriesCodeList 物料系列
     * @param channelCodeList        渠道
     * @param hierarchyCodeList      客户
     */
    public List<RefundBudgetGs> getImportGsList(String year, List<String> materialSeriesCodeList, List<String> channelCodeList, List<String> hierarchyCodeList) {
        return refundMapper.getImportGsList(year, materialSeriesCodeList, channelCodeList, hierarchyCodeList);
    }

    /**
     * 获取月度预测-实际明细表
     *
     * @param year 年份
     * @param materialSeriesCodeList 物料系列
     * @param channelCodeList        渠道
     * @param hierarchyCodeList      客户
     */
    public List<RefundBudgetGs> getForecastActualGsList(String year, List<String> materialSeriesCodeList, List<String> channelCodeList, List<String> hierarchyCodeList) {
        return refundMapper.getForecastActualGsList(year, materialSeriesCodeList, channelCodeList, hierarchyCodeList);
    }

    /**
     * 获取预算占用
     *
     * @param year 年份
     * @param materialSeriesCodeList 物料系列
     * @param channelCodeList        渠道
     * @param hierarchyCodeList      客户
     */
    public List<RefundBudgetTs> getTsList(String year, List<String> materialSeriesCodeList, List<String> channelCodeList, List<String> hierarchyCodeList) {
        return refundMapper.getTsList(year, materialSeriesCodeList, channelCodeList, hierarchyCodeList);
    }

    /**
     * 获取预算占用明细
     *
     * @param year 年份
     * @param materialSeriesCodeList 物料系列
     * @param channelCodeList        渠道
     * @param hierarchyCodeList      客户
     */
    public List<RefundBudgetOccupyTs> getBudgetOccupyTsList(String year, List<String> materialSeriesCodeList, List<String> channelCodeList, List<String> hierarchyCodeList) {
        return refundMapper.getBudgetOccupyTsList(year, materialSeriesCodeList, channelCodeList, hierarchyCodeList);
    }

    /**
     * 获取控制方式, 先按年份, 再按默认配置, 都没有则为固定控制
     * @param year 年份
     * @param budgetTypeCode 费用科目的类别code
     */
    public String getControlType(String year, String budgetTypeCode) {
        // The lookup runs in three steps: first the exact year, then the "default" year row for
        // the same category, then FIX. For example, with no 2024 row but a default row of "X", the
        // result is "X". With neither row, the result is FIX's key.
        String controlType = refundMapper.getControlType(year, budgetTypeCode);
        if (controlType == null) {
            // "default" is a literal year value that the stored config must use for the fallback
            // rows.
            controlType = refundMapper.getControlType("default", budgetTypeCode);
        }
        if (controlType == null) {
            // The method never returns null, so callers can compare the result without a null
            // check.
            controlType = ControlTypeEnum.FIX.getKey();
        }
        return controlType;
    }
}
