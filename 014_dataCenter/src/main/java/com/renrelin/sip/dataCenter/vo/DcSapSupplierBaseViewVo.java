/*
 * Holds one supplier's base record for API responses. Account group, partner group and category
 * each come as a code plus its name, along with legal person, tax type, credit code, creator and
 * create/modify timestamps. Lombok's @Data generates the accessors, equals, hashCode and toString,
 * and @Schema labels the type in the OpenAPI docs.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * @description: 供应商基础信息
 */
@Data
@Schema(name="供应商基础信息")
public class DcSapSupplierBaseViewVo {
    /**
     * This is a primitive long, so an unset id reads as 0 rather than null.
     */
    private long id;
    /**
     * 供应商编号
     */
    private String supplierCode;

    /**
     * 供应商简称
     */
    private String supplierShortName;

    /**
     * 供应商账户组
     */
    private String supplierAccountGroupCode;

    /**
     * 供应商账户组名称
     */
    private String supplierAccountGroupName;

    /**
     * 业务伙伴分组代码
     */
    private String partnerGroupCode;

    /**
     * 业务伙伴分组名称
     */
    private String partnerGroupName;

    /**
     * 供应商类别
     */
    private String supplierClassifyCode;

    /**
     * 供应商类别名称
     */
    private String supplierClassifyName;

    /**
     * 供应商等级
     */
    private String supplierLevelDesc;

    /**
     * 法人名称
     */
    private String legalPersonName;

    /**
     * 增值税类型代码
     */
    private String taxTypeCode;

    /**
     * 统一社会信用代码
     */
    private String creditCode;

    /**
     * 创建人
     */
    private String createdUserName;

    /**
     * 创建时间
     */
    private LocalDateTime createdTime;

    /**
     * 最后一次修改时间
     */
    private LocalDateTime lastModifiedTime;

}
