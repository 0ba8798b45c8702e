/*
 * Carries a contract's KAC code and name, status, expense type code and name, and direct and
 * indirect supply ratios as plain data.
 */
package com.renrelin.sip.contract.dto;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ContractTermsTsDto {

    /**
     * KAC-CODE
     */
    private String kacCode;

    /**
     * KAC-NAME
     */
    private String kacName;

    /**
     * 合同状态
     */
    private String status;

    /**
     * 费用类型CODE
     */
    private String expenseTypeCode;

    /**
     * 费用类型NAME
     */
    private String expenseTypeName;

    /**
     * 直供供货比例
     */
    private BigDecimal directSupply;

    /**
     * 间供供货比例
     */
    private BigDecimal indirectSupply;


}
