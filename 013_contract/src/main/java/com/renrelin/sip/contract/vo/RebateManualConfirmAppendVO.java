/*
 * Carries one rebate manual-confirmation row, with general values first and detail-level values
 * after them, in a single flat object. Lombok's @Data generates its accessors, equals, hashCode
 * and toString, and getDimension builds a key string from three of the fields.
 */
package com.renrelin.sip.contract.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class RebateManualConfirmAppendVO {
    private String rebateTermsCode;
    private String soldToCode;
    private String soldToName;
    private String confirmRulesRemark;
    private String manualModel;
    @Schema(title = "费用归属年月")
    private Integer expenseMonth;
    private BigDecimal achieveAmount;
    private String manualConfirm;
    private BigDecimal reachingRate;
    private String actualIsComplete;
    private String  remark;
    private Long id;
    private Long manualConfirmId;
    private String storeCode;
    private String storeName;

    /**
     * From here the fields hold detail-level values, and two of them mirror earlier fields under a
     * detail prefix.
     */
    private String detailConfirmRulesRemark;
    private String indicator;
    private String indicatorName;
    private String judgingSymbol;
    private String judgingStandard;
    private String rebateIndicatorsType;
    private String conditionalCombo;
    private String achieveResults;
    private String importVpo;
    private BigDecimal detailAchieveAmount;
    private String detailManualConfirm;

    /**
     * Joins the three values as plain strings with no separator, and a null field shows up as
     * "null"; for example, "A", "B" and 7 give "AB7".
     */
    public String getDimension(){
        return this.rebateTermsCode+ this.soldToCode+ this.expenseMonth;
    }
}
