package com.renrelin.sip.tpm.guideline.domain.displayprice.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @ClassName ActivityDisplayPriceDetail
 * @Description 活动陈列单价规则明细实体类
 */
@TableName("activity_display_price_detail")
@Schema(title = "活动陈列单价规则明细实体")
@Data
@EqualsAndHashCode(callSuper = true)
public class ActivityDisplayPriceDetail extends BaseEntity {

    /**
     * 规则id
     */
    @Schema(title = "规则id")
    private Long ruleId;

    /**
     * 制作材质编码
     */
    @Schema(title = "制作材质编码")
    private String materialCode;

    /**
     * 制作单位编码
     */
    @Schema(title = "制作单位编码")
    private String unitCode;
    /**
     * 单价
     */
    @Schema(title = "单价")
    private BigDecimal unitPrice;




}
