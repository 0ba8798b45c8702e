package com.renrelin.sip.tpm.activity.domain.sales.entity;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * <p>
 * 销售业绩基础信息
 *  
 * </p>
 *
 */
@Data
public class SalesBaseInfo {
    /**
     * 售达方编码
     */
    private String soldToCode;

    /**
     * 售达方类型
     */
    private String soldToType;

    /**
     * 门店编码
     */
    private String storeCode;

    /**
     * 客户账户组编码
     */
    private String accountGroupCode;

    /**
     * 产品
     */
    private String materialCode;

    /**
     * 执行日期
     */
    private LocalDate tpmFinancialMonth;

    /**
     * 金额
     */
    private BigDecimal amount;

    /**
     * 品牌
     */
    private String brandCode;

    /**
     * 品类
     */
    private String categoryCode;

}
