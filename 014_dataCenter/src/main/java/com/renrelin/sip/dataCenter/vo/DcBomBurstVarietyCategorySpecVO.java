/*
 * Aggregates one burst variety: its budget brand, remark, status and attached materials, plus a
 * category tree that nests DcBomBurstVarietyCategoryVO, then DcBomBurstVarietyMaterialGroupSpecVO.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.dataCenter.enums.StatusEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * @description 爆品品种产品品类规格聚合VO
 */
@Schema(title = "爆品品种产品品类规格聚合VO")
@Data
public class DcBomBurstVarietyCategorySpecVO {

    @Schema(title = "爆品品种ID")
    private Long id;

    @Schema(title = "预算品牌编码")
    private String budgetBrandCode;

    @Schema(title = "预算品牌名称")
    private String budgetBrandName;

    @Schema(title = "备注")
    private String remark;

    @Schema(title = "状态")
    private StatusEnum status;

    @Schema(title = "爆品产品列表")
    private List<CommonVO> materials;

    @Schema(title = "产品品类列表")
    private List<DcBomBurstVarietyCategoryVO> categoryList;
}
