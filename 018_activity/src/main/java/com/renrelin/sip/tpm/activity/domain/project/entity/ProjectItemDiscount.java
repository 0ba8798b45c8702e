/*
 * Maps one row of the project_item_discount table to a MyBatis-Plus entity: the price, discount,
 * quota, tax and push-quantity figures for one material under a project clause, ordered by
 * detailIndex. Each field is bound to its column through @TableField, except itemCode, which
 * carries only a Swagger @Schema title. Lombok's @Data supplies the accessors, and
 * @EqualsAndHashCode(callSuper = true) makes equality include the inherited base-entity fields.
 */
package com.renrelin.sip.tpm.activity.domain.project.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;
import com.renrelin.sip.tpm.activity.vo.ProjectItemDiscountVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.beans.BeanUtils;

/**
 * 项目条款折扣明细
 *
 */
@EqualsAndHashCode(callSuper = true)
@Data
@TableName("project_item_discount")
public class ProjectItemDiscount extends OtherFieldBaseEntity {


    /**
     * 项目ID
     */
    @TableField("project_id")
    private Long projectId;

    /**
     * 物料编码
     */
    @TableField("material_code")
    private String materialCode;


    /**
     * 物料名称
     */
    @TableField("material_name")
    private String materialName;

    /**
     * 基本单位
     */
    @TableField("base_unit")
    private String baseUnit;

    /**
     * 基本单价
     */
    @TableField("base_unit_price")
    private BigDecimal baseUnitPrice;

    /**
     * 促销单价(合同单价)
     */
    @TableField("promotional_price")
    private BigDecimal promotionalPrice;

    /**
     * 优惠后金额,项目金额
     */
    @TableField("discounted_price")
    private BigDecimal discountedPrice;

    /**
     * 优惠率
     */
    @TableField("discounted_rate")
    private BigDecimal discountedRate;

    /**
     * 规模数量
     */
    @TableField("plan_quota")
    private Integer planQuota;

    /**
     * 含税计划费用
     */
    @TableField("plan_ts_with_tax")
    private BigDecimal planTsWithTax;

    /**
     * 税率
     */
    @TableField("tax_rate")
    private BigDecimal taxRate;

    /**
     * 不含税计划费用
     */
    @TableField("plan_ts_without_tax")
    private BigDecimal planTsWithoutTax;

    /**
     * 推送数量,单位：基本单位
     */
    @TableField("unit_push_num")
    private Integer unitPushNum;

    /**
     * 对应条款的条款编码
     */
    @Schema(title = "条款编号")
    private String itemCode;

    /**
     * 条款明细的索引，保持条款明细有序
     */
    @TableField("detail_index")
    private Integer detailIndex;

    /**
     * Builds the view object by name-matched property copying, so a field reaches the VO only if
     * the VO has a setter with the same name and an assignable type.
     */
    public ProjectItemDiscountVO toVo(){
        ProjectItemDiscountVO vo = new ProjectItemDiscountVO();
        // Spring copies by reference, so the VO's BigDecimal values are the entity's own
        // instances.
        BeanUtils.copyProperties(this, vo);
        return vo;
    }
}
