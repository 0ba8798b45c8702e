/*
 * Holds one line item of a contract closure as a view object, carrying a snapshot of the accrual
 * term plus customer, expense subject, month, sales and amounts with and without tax. Its only
 * behaviour is building a key string from term, customer and month.
 */
package com.renrelin.sip.closure.vo;

import com.baomidou.mybatisplus.annotation.TableField;
import com.renrelin.sip.closure.dto.ContractAccrualJsonDto;
import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 合同结案子表
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ClosureContractItemVO extends BaseVO {

    @Schema(title = "结案表id")
    private Long closureId;

    @Schema(title = "结案条款编码")
    private String closureItemCode;

    @Schema(title = "合同计提条款信息快照")
    private ContractAccrualJsonDto contractAccrualJson;

    @Schema(title = "客户主体编码[售达方，KA系统，供应商]")
    private String customerCode;

    @Schema(title = "费用科目编码")
    private String expenseTypeCode;

    @Schema(title = "小结备注")
    private String remark;

    @Schema(title = "支付方式")
    private String paymentMethod;

    @Schema(title = "年月")
    @TableField("`year_month`")
    private Integer yearMonth;

    @Schema(title = "实际销额（补充用于计算的销额）")
    private BigDecimal salesAmount;

    @Schema(title = "系统自动计算金额")
    private BigDecimal systemCalculateAmount;

    @Schema(title = "达标率（非人工判断默认100%，不达标0%，可人工修改）")
    private BigDecimal reachingRate;

    @Schema(title = "结案金额（含税）")
    private BigDecimal closureWithTaxAmount;

    @Schema(title = "税率")
    private BigDecimal taxRate;

    @Schema(title = "结案金额（未税）")
    private BigDecimal closureWithoutTaxAmount;

    @Schema(title = "是否最终结案")
    private Boolean isFinal;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "合同条款code")
    private String contractTermCode;

    private String closureCode;

    /**
     * Joins the three values with no separator, so term "T1", customer "C9" and month 202401 give
     * "T1C9202401"; a null field appears as the text "null".
     */
    public String getSoldToGapDimension() {
        return contractTermCode + customerCode + yearMonth;
    }

}
