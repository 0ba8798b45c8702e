/*
 * A Lombok data row that adds string fields to RowData: twelve sourceM fields, four sourceQ
 * fields, sourceYTD and sourceY. Each starts as an empty string rather than null. Equality and
 * hash code also cover the inherited RowData fields.
 */
package com.renrelin.sip.tpm.budget.domain.refund.jxls;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.tpm.budget.domain.refund.entity.RefundBudgetGs;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GsData extends RowData {

    private String sourceM1 = "";
    private String sourceM2 = "";
    private String sourceM3 = "";
    private String sourceM4 = "";
    private String sourceM5 = "";
    private String sourceM6 = "";
    private String sourceM7 = "";
    private String sourceM8 = "";
    private String sourceM9 = "";
    private String sourceM10 = "";
    private String sourceM11 = "";
    private String sourceM12 = "";

    private String sourceQ1 = "";
    private String sourceQ2 = "";
    private String sourceQ3 = "";
    private String sourceQ4 = "";

    private String sourceYTD = "";
    private String sourceY = "";

    /**
     * Returns the source type of the first list element only. Returns an empty string when the
     * list is null or empty.
     */
    public String getSourceType(List<RefundBudgetGs> gsList){
        return CollUtil.isNotEmpty(gsList) ? gsList.get(0).getSourceType() :"";
    }
}
