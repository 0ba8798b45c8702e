package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
* 物料-采购视图
*/
@Data
@Schema(title ="物料-采购视图VO")
public class DcSapMaterialPurchaseViewVO {

    //主键
    @Schema(title ="主键")
    private Long id;

    //物料编码
    @Schema(title ="物料编码")
    private String materialCode;

    //采购订单计量单位
    @Schema(title ="采购订单计量单位")
    private String purchaseMeatureUnitCode;

}
