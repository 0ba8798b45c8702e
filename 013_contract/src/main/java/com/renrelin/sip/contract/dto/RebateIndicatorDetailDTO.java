/*
 * Holds one rebate indicator detail row for saving: a fund project code and name, two rebate point
 * values and a BaseStatus, tied to its parent through indicatorId. Lombok generates the accessors,
 * and equality also compares the inherited BaseBusinessZonePojo fields.
 */
package com.renrelin.sip.contract.dto;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @description 返利指标明细DTO
 **/
@Schema(title = "返利指标明细保存DTO")
@Data
@EqualsAndHashCode(callSuper = true)
public class RebateIndicatorDetailDTO extends BaseBusinessZonePojo {

    @Schema(title = "主键id，更新时必填")
    private Long id;

    @Schema(title = "指标主表ID")
    private Long indicatorId;

    @Schema(title = "基金项目编码")
    private String fundProjectCode;

    @Schema(title = "基金项目名称")
    private String fundProjectName;

    /**
     * BigDecimal keeps these point values exact in decimal. No scale or range is set here.
     */
    @Schema(title = "基础返利支持点数")
    private BigDecimal baseRebateRate;

    @Schema(title = "库存关联点数")
    private BigDecimal stockRebateRate;

    @Schema(title = "状态（BaseStatus）")
    private BaseStatus status;

    @Schema(title = "备注")
    private String remark;
}
