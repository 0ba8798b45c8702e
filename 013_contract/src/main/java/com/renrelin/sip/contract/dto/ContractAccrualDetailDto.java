/*
 * Holds one actual or accrued expense row for a contract, customer group, sold-to party, SKU and
 * month, with its sales and deduction amounts. The three getters join fields into string keys for
 * grouping rows.
 */
package com.renrelin.sip.contract.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ContractAccrualDetailDto {
    //合同ID
    @Schema(title = "版本id")
    private Long contractId;

    @Schema(title = "合同号")
    private String kacCode;
    //客户组
    @Schema(title = "客户组代码")
    private String customerGroupCode;
    //客户组名称
    @Schema(title = "客户组名称")
    private String customerGroupName;
    //费用类型
    @Schema(title = "bucket")
    private String expenseTypeCode;
    //sold_to_code
    @Schema(title = "sold_to_code")
    private String soldToCode;
    //sold_to_name
    @Schema(title = "sold_to_name")
    private String soldToName;

    @Schema(title = "直供 间供 ")
    private String isDirect;

    @Schema(title = "actual / accrual")
    private String dataType;

    @Schema(title = "费用归属年月")
    private Integer expenseMonth;

    @Schema(title = "入账归属年月")
    private Integer financialMonth;

    //产品 SKU
    @Schema(title = "sku")
    private String skuCode;
    //销量
    @Schema(title = "销量")
    private BigDecimal sales;
    //随单票扣金额
    @Schema(title = "随单票扣金额")
    private BigDecimal ts;

    @Schema(title = "扣款频率: 月扣 byMonth; 季扣 byQuarter; 年扣 byYear")
    private String deductionFrequency;

    public ContractAccrualDetailDto() { }

    /**
     * Joins eight fields with no separator into one key. A null field adds the text "null", so a
     * row with no skuCode still gets a key.
     */
    public String getWd() {
        return kacCode + skuCode + expenseMonth + soldToCode + dataType + isDirect + expenseTypeCode + deductionFrequency;
    }

    /**
     * This is the yearly key with expenseMonth appended, so rows that differ only in SKU or data
     * type share it.
     */
    public String getSummaryMonth() {
        return customerGroupCode + soldToCode + expenseTypeCode + expenseMonth;
    }

    /**
     * Without the month, every month of one customer group, sold-to and bucket shares this key.
     */
    public String getSummaryYear() {
        return customerGroupCode + soldToCode + expenseTypeCode;
    }
}
