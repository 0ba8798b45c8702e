/*
 * Generic product row shared by several features. rowId and businessId change meaning with
 * context, for example a stock id or a visit record id. Series and material code and name pairs
 * identify the product, with a nested VisitMaterialVO and a ControlVO list attached.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
@Schema(title = "sfa通用产品列表VO")
public class SfaSkuVO {
    @Schema(title = "行id,不同业务含义不一样，例如库存id ,拜访采集信息id等")
    private Long rowId;

    @Schema(title = "关联id,关联数据的id,例如拜访记录id等")
    private Long businessId;

    @Schema(title = "系列code")
    private String seriesCode;

    @Schema(title = "系列名称")
    private String seriesLocalName;

    @Schema(title = "产品code")
    private String materialCode;

    @Schema(title = "产品名称")
    private String materialLocalName;

    @Schema(title = "产品信息json")
    private VisitMaterialVO materialDetails;

    @Schema(title = "控件列表")
    private List<ControlVO> controlList;

    /**
     * Defaults to false rather than null, so a row built without setting this flag reads as not a
     * store check. Because the field is a boxed Boolean, Lombok names the getter getIsStoreCheck.
     */
    @Schema(title = "是否门店检查")
    private Boolean isStoreCheck = false;
}
