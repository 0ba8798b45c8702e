/*
 * Aggregates budget entity lists into the BigDecimal and ratio fields of one row. The init method
 * fills every field from the Ts and occupy lists. The initGs method overwrites only ac, available
 * and actualVsAvailable from two Gs lists. Every sum starts from zero, and a null or empty list
 * yields zero. The fields are mutable Lombok properties, so whichever method runs last decides the
 * shared values.
 */
package com.renrelin.sip.tpm.budget.domain.refund.jxls;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.tpm.budget.domain.refund.entity.RefundBudgetGs;
import com.renrelin.sip.tpm.budget.domain.refund.entity.RefundBudgetOccupyTs;
import com.renrelin.sip.tpm.budget.domain.refund.entity.RefundBudgetTs;
import com.renrelin.sip.tpm.budget.enums.ControlTypeEnum;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import lombok.Data;

@Data
public class RowBaseData {
    /**
     * 年度预算/税
     */
    private BigDecimal importGs = BigDecimal.ZERO;
    /**
     * 导入预算
     */
    private BigDecimal ac = BigDecimal.ZERO;
    /**
     * 导入预算比例
     */
    private String tsRatio = "-";
    /**
     *可用预算
     */
    private BigDecimal available = BigDecimal.ZERO;
    /**
     * 预算调整
     */
    private BigDecimal control = BigDecimal.ZERO;
    /**
     * 申请通过的费用
     */
    private BigDecimal actualApproved = BigDecimal.ZERO;
    /**
     * 申请未通过的费用
     */
    private BigDecimal actualNotApproved = BigDecimal.ZERO;
    /**
     * 申请费用
     */
    private BigDecimal actual = BigDecimal.ZERO;


    /**
     * Actual vs Available
     */
    private BigDecimal actualVsAvailable = BigDecimal.ZERO;

    /**
     * Derived on each call from the approved and not-approved amounts. Anything stored through
     * setActual is never returned.
     */
    public BigDecimal getActual(){
        return actualApproved.add(actualNotApproved);
    }

    public void init(List<RefundBudgetTs> budgetTsList, List<RefundBudgetOccupyTs> budgetOccupyTsList,
                     String controlType, BigDecimal importGsVO){
        // Each Ts column gets its own pass over the same list. Import becomes ac, calculate
        // becomes available and adjust becomes control.
        BigDecimal importTs = CollUtil.isNotEmpty(budgetTsList) ? budgetTsList.stream().map(RefundBudgetTs::getImportTs).reduce(BigDecimal.ZERO, BigDecimal::add): BigDecimal.ZERO;
        BigDecimal calculateTs = CollUtil.isNotEmpty(budgetTsList) ? budgetTsList.stream().map(RefundBudgetTs::getCalculateTs).reduce(BigDecimal.ZERO, BigDecimal::add): BigDecimal.ZERO;
        BigDecimal adjustTs = CollUtil.isNotEmpty(budgetTsList) ? budgetTsList.stream().map(RefundBudgetTs::getAdjustTs).reduce(BigDecimal.ZERO, BigDecimal::add): BigDecimal.ZERO;
        // Only statuses exactly "Approved" or "Pending" count, with case respected. Occupy entries
        // with any other status add to neither total.
        BigDecimal actualApprovedTs = CollUtil.isNotEmpty(budgetOccupyTsList) ? budgetOccupyTsList
            .stream().filter(item-> "Approved".equals(item.getStatus()))
            .map(RefundBudgetOccupyTs::getPlanTs).reduce(BigDecimal.ZERO, BigDecimal::add): BigDecimal.ZERO;
        BigDecimal actualNotApprovedTs = CollUtil.isNotEmpty(budgetOccupyTsList) ? budgetOccupyTsList
            .stream().filter(item-> "Pending".equals(item.getStatus()))
            .map(RefundBudgetOccupyTs::getPlanTs).reduce(BigDecimal.ZERO, BigDecimal::add): BigDecimal.ZERO;
        setImportGs(importGsVO);
        // ac must be set before the ratio, because initTsRatio divides the current ac.
        setAc(importTs);
        setTsRatio(initTsRatio(controlType, importGsVO));
        setAvailable(calculateTs);
        setControl(adjustTs);
        setActualApproved(actualApprovedTs);
        setActualNotApproved(actualNotApprovedTs);
        // Reads the fields set just above, so it must stay after them. For example, calculate
        // 1000, approved 300 and pending 200 give 500.
        setActualVsAvailable(calculateTs.subtract(actualApproved).subtract(actualNotApproved));
    }

    public String initTsRatio(String controlType, BigDecimal importGsVO){
        // A ratio is produced only for the percentage control type with a non-zero import. For
        // example, ac 250 over import 1000 gives 0.2500, and moving the point two places gives
        // "25.00%". controlType must be non-null because it is dereferenced.
        return controlType.equals(ControlTypeEnum.PERCENTAGE.getKey()) && importGsVO.compareTo(BigDecimal.ZERO) !=0 ?
            getAc().divide(importGsVO, 4, RoundingMode.HALF_UP).movePointRight(2) +"%" : "-";
    }

    /**
     * Sums gs from the import list into ac and gs from the budget list into available. The other
     * fields keep their previous values.
     */
    public void initGs(List<RefundBudgetGs> budgetGsList, List<RefundBudgetGs> importGsList){
        BigDecimal acGs = CollUtil.isNotEmpty(importGsList) ? importGsList.stream().map(RefundBudgetGs::getGs).reduce(BigDecimal.ZERO, BigDecimal::add): BigDecimal.ZERO;
        BigDecimal availableGs = CollUtil.isNotEmpty(budgetGsList) ? budgetGsList.stream().map(RefundBudgetGs::getGs).reduce(BigDecimal.ZERO, BigDecimal::add): BigDecimal.ZERO;
        setAc(acGs);
        setAvailable(availableGs);
        // Uses ac as just assigned above, so the result equals availableGs minus acGs.
        setActualVsAvailable(availableGs.subtract(ac));
    }
}
