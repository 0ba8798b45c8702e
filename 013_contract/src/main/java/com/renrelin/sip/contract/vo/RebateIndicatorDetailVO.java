/*
 * Response shape for one detail row of a rebate indicator, tied to its header row through
 * indicatorId. Lombok supplies the accessors, and its equals and hashCode also compare the
 * inherited BaseVO fields.
 */
package com.renrelin.sip.contract.vo;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 返利指标明细响应.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "返利指标明细VO")
public class RebateIndicatorDetailVO extends BaseVO {

    @Schema(title = "指标主表ID")
    private Long indicatorId;

    @Schema(title = "基金项目编码")
    private String fundProjectCode;

    @Schema(title = "基金项目名称")
    private String fundProjectName;

    /**
     * Rates are BigDecimal, and the Lombok equals compares them by scale too, so 1.0 and 1.00 make
     * two objects unequal.
     */
    @Schema(title = "基础返利支持点数")
    private BigDecimal baseRebateRate;

    @Schema(title = "库存关联点数")
    private BigDecimal stockRebateRate;

    @Schema(title = "状态（BaseStatus）")
    private BaseStatus status;

    @Schema(title = "状态名称")
    private String statusName;

    @Schema(title = "备注")
    private String remark;
}
