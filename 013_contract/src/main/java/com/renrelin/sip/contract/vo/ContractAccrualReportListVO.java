/*
 * Holds one row of a contract accrual report, pairing each customer, payer, expense, calculation
 * and accrual-type code with its display name, plus accrual and expense months, sales and accrual
 * totals, contract and SKU identifiers and a business zone bitmap. Lombok generates the accessors,
 * except for the one threshold-name getter written by hand, and Swagger @Schema titles describe
 * each field in the API docs.
 */
package com.renrelin.sip.contract.vo;

import com.renrelin.sip.config.BigDecimalJsonSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class ContractAccrualReportListVO {
    @Schema(title = "客户组code")
    private String customerGroupCode;
    @Schema(title = "客户组名称")
    private String customerGroupName;
    @Schema(title = "sold_to_code")
    private String soldToCode;
    @Schema(title = "sold_to_name")
    private String soldToName;
    @Schema(title = "pay_to_code")
    private String payToCode;
    @Schema(title = "pay_to_name")
    private String payToName;
    @Schema(title = "费用code")
    private String expenseTypeCode;
    @Schema(title = "费用名称")
    private String expenseTypeName;
    @Schema(title = "固定金额/点数")
    private String calcType;
    @Schema(title = "固定金额/点数 name")
    private String calcTypeName;
    @Schema(title = "计算基数")
    private String directCalcSalesBasis;
    @Schema(title = "计算基数 name")
    private String directCalcSalesBasisName;
    /**
     * Holds the raw "1"/"0" flag; only this field decides the threshold name returned to callers.
     */
    @Schema(title = "是否有坎级 1/0")
    private String isThreshold;
    @Schema(title = "是否有坎级 Y/N")
    private String isThresholdName;
    @Schema(title = "扣款频率")
    private String deductionFrequency;
    @Schema(title = "扣款频率 name")
    private String deductionFrequencyName;
    @Schema(title = "计提归属年月")
    private Integer financialMonth;
    @Schema(title = "费用归属年月")
    private Integer expenseMonth;
    @Schema(title = "计提类型")
    private String dataType;
    @Schema(title = "计提类型 name")
    private String dataTypeName;
    @Schema(title = "计提类型-子类型同dataType2")
    private String subDataType;
    @Schema(title = "计提类型-子类型")
    private String dataType2;
    @Schema(title = "计提类型-子类型 name")
    private String dataType2Name;
    @Schema(title = "计提类型")
    private String dataTypeExtend;
    @Schema(title = "补提类别名称")
    private String dataTypeExtendName;
    /**
     * Both monetary totals are written to JSON through the project's BigDecimalJsonSerializer
     * instead of Jackson's default BigDecimal output.
     */
    @Schema(title = "实际销售额")
    @JsonSerialize(using = BigDecimalJsonSerializer.class)
    private BigDecimal totalSales;
    @Schema(title = "计提总额")
    @JsonSerialize(using = BigDecimalJsonSerializer.class)
    private BigDecimal totalTs;
    @Schema(title = "合同号/返利编码")
    private String kacCode;
    @Schema(title = "合同名称、返利名称")
    private String kacName;
    @Schema(title = "条款编码，返利编码")
    private String termsCode;
    @Schema(title = "SKU code")
    private String materialCode;
    @Schema(title = "SKU name")
    private String materialName;
    @Schema(title = "返利条件")
    private String calculationCondition;
    @Schema(title = "返利条件 name")
    private String calculationConditionName;
    @Schema(title = "业务空间ID集合(64位位图值)")
    private Long businessZoneBitmap;
    @Schema(title = "业务空间ID")
    private String businessZoneName;
    // Derived from isThreshold; the stored isThresholdName value is not used.
    public String getIsThresholdName(){
        // StringUtils.equals tolerates null, so "1" yields "是", while "0", "Y", an empty string or
        // null all yield "否".
        return StringUtils.equals("1", isThreshold)? "是":"否";
    }
}
