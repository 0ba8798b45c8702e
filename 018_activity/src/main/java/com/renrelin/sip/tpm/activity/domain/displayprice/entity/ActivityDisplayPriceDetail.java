/*
 * Persistent row of table activity_display_price_detail. It holds one unit price for one material
 * code under a display price rule, with the common columns inherited from BaseEntity.
 */
package com.renrelin.sip.tpm.activity.domain.displayprice.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 陈列定价详情
 */
@TableName("activity_display_price_detail")
@Schema(title = "活动陈列单价规则明细实体")
@Data
@EqualsAndHashCode(callSuper = true)
public class ActivityDisplayPriceDetail extends BaseEntity {

    @Schema(title = "规则id")
    private Long ruleId;

    @Schema(title = "制作材质编码")
    private String materialCode;

    /**
     * BigDecimal keeps the price exact in decimal.
     */
    @Schema(title = "单价")
    private BigDecimal unitPrice;
}
