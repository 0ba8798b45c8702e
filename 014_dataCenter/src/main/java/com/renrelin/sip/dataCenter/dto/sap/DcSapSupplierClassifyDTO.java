/*
 * Carries a supplier classification code and name as a serializable query object; its Lombok
 * equals and hashCode also include the inherited BaseQueryDTO fields.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @description: 供应商分类传输类
 **/
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "供应商分类DTO")
public class DcSapSupplierClassifyDTO extends BaseQueryDTO implements Serializable {
    @Schema(title = "主键id")
    private Long id;

    @Schema(title = "供应商分类编码")
    private String supplierClassifyCode;

    @Schema(title = "供应商分类名称")
    private String supplierClassifyName;
}
