/*
 * Carries a supplier's base-view data, pairing each code with its display name, as a serializable
 * query object whose Lombok-generated equals and hashCode also compare the inherited BaseQueryDTO
 * fields.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @description: 供应商基本视图传输类
 **/
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "供应商-基本视图DTO")
public class DcSapSupplierBaseViewDTO extends BaseQueryDTO implements Serializable {
    @Schema(title = "主键id")
    private Long id;

    @Schema(title = "供应商编码")
    private String supplierCode;

    @Schema(title = "供应商简称")
    private String supplierShortName;

    /**
     * Each code and its name are independent fields with nothing here linking them, so setting one
     * leaves the other unchanged.
     */
    @Schema(title = "供应商账户组编码")
    private String supplierAccountGroupCode;

    @Schema(title = "供应商账户组名称")
    private String supplierAccountGroupName;

    @Schema(title = "业务伙伴分组编码")
    private String partnerGroupCode;

    @Schema(title = "业务伙伴分组名称")
    private String partnerGroupName;

    @Schema(title = "供应商分类编码")
    private String supplierClassifyCode;

    @Schema(title = "供应商分类名称")
    private String supplierClassifyName;

    @Schema(title = "供应商等级描述")
    private String supplierLevelDesc;

    @Schema(title = "法人名称")
    private String legalPersonName;

    @Schema(title = "税号类型编码")
    private String taxTypeCode;

    /**
     * Per its schema title, this single field holds the unified social credit code, which also
     * serves as the tax number.
     */
    @Schema(title = "统一社会信用代码-税号")
    private String creditCode;
}
