/*
 * Holds one distributor's stock lookup result: the distributor's code, name and status, plus a
 * nested list of StockVO entries. Lombok generates the accessors, and Swagger titles document each
 * field.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * @Description sfa经销商库存vo
 */
@Data
@Schema(title = "查询Sfa经销商的库存")
public class SfaDistributorStockVO {

    @Schema(title = "经销商Code")
    private String dtCode;

    @Schema(title = "经销商名称")
    private String dtName;

    @Schema(title = "状态")
    private String status;


    @Schema(title = "仓库List")
    private List<StockVO> shipToList;
}
