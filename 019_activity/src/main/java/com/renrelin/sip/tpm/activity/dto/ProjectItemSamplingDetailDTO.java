package com.renrelin.sip.tpm.activity.dto;

import com.renrelin.sip.config.BigDecimalFourJsonSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

//品规信息
@Data
@Schema(description = "样品费每个条款可选多个样品")
public class ProjectItemSamplingDetailDTO {

    //id
    @Schema(title = "id 新增为空,编辑时有值")
    private Long id;

    //免费货条款id
    @Schema(title = "免费货条款id")
    private Long itemId;
    //免费货品规编码
    @Schema(title = "免费货编码")
    private String materialCode;
    //免费货品规名称
    @Schema(title = "免费货名称")
    private String materialName;
    //商品单位
    @Schema(title = "单位")
    private String baseUnit;
    //商品单价
    @Schema(title = "单位售价")
    @JsonSerialize(using = BigDecimalFourJsonSerializer.class)
    private BigDecimal baseUnitPrice;
    //申请数量
    @Schema(title = "申请数量")
    private Integer applyQuantity;
    //预计含税费用
    @Schema(title = "预计含税费用")
    @JsonSerialize(using = BigDecimalFourJsonSerializer.class)
    private BigDecimal planTsWithTax;
    //税率
    @Schema(title = "税率")
    private BigDecimal taxRate;
    //预计未税费用
    @Schema(title = "预计未税费用")
    @JsonSerialize(using = BigDecimalFourJsonSerializer.class)
    private BigDecimal planTsWithoutTax;
    //行号
    @Schema(title = "行号")
    private Integer detailIndex;
    //条款编号
    @Schema(title = "条款编号")
    private String itemCode;

}
