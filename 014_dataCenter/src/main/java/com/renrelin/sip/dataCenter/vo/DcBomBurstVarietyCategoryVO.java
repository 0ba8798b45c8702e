/*
 * The middle level of the burst variety tree: it groups material-group specification rows under
 * one product category code and name.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * @description 爆品品种产品品类VO
 */
@Schema(title = "爆品品种产品品类VO")
@Data
public class DcBomBurstVarietyCategoryVO {

    @Schema(title = "产品品类编码")
    private String categoryCode;

    @Schema(title = "产品品类名称")
    private String categoryName;

    @Schema(title = "产品大类关联规格列表")
    private List<DcBomBurstVarietyMaterialGroupSpecVO> itemList;
}
