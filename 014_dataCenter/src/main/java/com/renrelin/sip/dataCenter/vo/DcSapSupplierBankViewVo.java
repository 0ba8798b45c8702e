package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 银行信息
 */
@Schema( name = "供应商银行信息")
@Data
public class DcSapSupplierBankViewVo {
    /**
     * 主键ID
     */
    private long id;
    /**
     * 供应商编码
     */
    private String supplierCode;
    /**
     * 银行国家编码
     */
    private String countryCode;
    /**
     * 银行国家名称
     */
    private String countryName;
    /**
     * 银行编码
     */
    private String bankCode;
    /**
     * 银行账号
     */
    private String bankAccountNumber;

    /**
     * 银行名称
     */
    private String bankName;
}
