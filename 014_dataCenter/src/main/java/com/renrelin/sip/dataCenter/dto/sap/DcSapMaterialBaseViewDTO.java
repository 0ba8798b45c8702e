/*
 * Holds one material's basic-view attributes as a serializable data holder, with Swagger schema
 * titles labelling each field for generated API documentation. Most attributes come as a code
 * paired with its display name, such as material type, group, category levels, dosage form, status
 * and base unit. Lombok supplies the accessors, so the class holds no logic of its own.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * Lombok's generated equals and hashCode use every field, so two instances are equal only when all
 * fields, id included, match. Changing any field alters the hash of an instance already stored in
 * a hash set.
 */
@Data
@Schema(title ="物料-基本视图DTO")
public class DcSapMaterialBaseViewDTO implements Serializable {

    /**
     * This is a boxed Long, so it is null rather than zero until it is set.
     */
    @Schema(title = "主键")
    private Long id;

    @Schema(title = "物料编码")
    private String materialCode;

    @Schema(title = "物料名称")
    private String materialName;

    @Schema(title = "物料英文名称")
    private String materialNameEn;

    @Schema(title = "规格")
    private String packageSpec;

    @Schema(title = "物料类型编码")
    private String materialTypeCode;

    @Schema(title = "物料类型名称")
    private String materialTypeName;

    @Schema(title = "品牌")
    private String brandName;

    @Schema(title = "物料组编码")
    private String materialGroupCode;

    @Schema(title = "物料组名称")
    private String materialGroupName;

    @Schema(title = "产品类型编码")
    private String prdTypeCode;

    @Schema(title = "产品类型名称")
    private String prdTypeName;

    @Schema(title = "品类大类编码")
    private String catgMajCode;

    @Schema(title = "品类大类名称")
    private String catgMajName;

    @Schema(title = "品类中类编码")
    private String catgMidCode;

    @Schema(title = "品类中类名称")
    private String catgMidName;

    @Schema(title = "渠道产品分类编码")
    private String channelProductClassifyCode;

    @Schema(title = "渠道产品分类")
    private String channelProductClassifyName;

    @Schema(title = "剂型编码")
    private String dosageFormCode;

    @Schema(title = "剂型名称")
    private String dosageFormName;

    @Schema(title = "物料状态编码")
    private String materialStatusCode;

    @Schema(title = "物料状态名称")
    private String materialStatusName;

    @Schema(title = "基本计量单位编码")
    private String baseMeasureUnitCode;

    @Schema(title = "基本计量单位名称")
    private String baseMeasureUnitName;

    @Schema(title = "标签名称")
    private String tagName;
}
