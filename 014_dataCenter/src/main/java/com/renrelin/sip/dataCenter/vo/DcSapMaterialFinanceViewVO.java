package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
* 物料-财务视图
*/
@Data
@Schema(title ="物料-财务视图VO")
public class DcSapMaterialFinanceViewVO {

    //主键
    @Schema(title ="主键")
    private Long id;

    //物料编码
    @Schema(title ="物料编码")
    private String materialCode;

    //工厂编码
    @Schema(title ="工厂编码")
    private String factoryCode;

    //工厂名称
    @Schema(title ="工厂名称")
    private String factoryName;

    //价格单位
    @Schema(title ="价格单位")
    private String priceUnit;

    //利润中心编码
    @Schema(title ="利润中心编码")
    private String profitCenterCode;

    //利润中心名称
    @Schema(title ="利润中心名称")
    private String profitCenterName;
}
