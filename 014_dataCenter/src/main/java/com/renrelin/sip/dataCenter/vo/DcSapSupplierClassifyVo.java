package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 *SAP供应商类别
 */
@Data
@Schema(name="供应商类别信息")
public class DcSapSupplierClassifyVo {


    /**供应商类别编号*/
    private String supplierClassifyCode;

    /**供应商类别名称*/
    private String supplierClassifyName;

}
