/*
 * Carries a material's purchase-view data, the material code with its purchase-order unit of
 * measure code, on top of BaseQueryDTO; Lombok generates accessors, and equals and hashCode
 * include inherited fields.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "物料-采购视图DTO")
public class DcSapMaterialPurchaseViewDTO extends BaseQueryDTO implements Serializable {

    @Schema(title = "主键")
    private Long id;

    @Schema(title = "物料编码")
    private String materialCode;

    @Schema(title = "采购订单计量单位")
    private String purchaseMeatureUnitCode;
}
