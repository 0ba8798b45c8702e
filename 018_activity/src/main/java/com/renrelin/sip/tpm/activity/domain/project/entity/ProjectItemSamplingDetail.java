/*
 * Maps one row of project_item_sampling_detail through MyBatis-Plus. Each row is a material line
 * with its base unit, unit price, requested quantity, planned amounts with and without tax, and
 * the tax rate, tied to a parent by itemId. Lombok supplies the accessors, and an equals/hashCode
 * that include the base entity's fields.
 */
package com.renrelin.sip.tpm.activity.domain.project.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSamplingDetailVO;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.beans.BeanUtils;

/**
 * @description 费用项-样品打样明细
 */
@TableName("project_item_sampling_detail")
@Data
@EqualsAndHashCode(callSuper = true)
public class ProjectItemSamplingDetail extends OtherFieldBaseEntity {

    @TableField(value = "item_id")
    private Long itemId;

    @TableField(value = "material_code")
    private String materialCode;

    @TableField(value = "material_name")
    private String materialName;

    @TableField(value = "base_unit")
    private String baseUnit;

    @TableField(value = "base_unit_price")
    private BigDecimal baseUnitPrice;

    @TableField(value = "apply_quantity")
    private Integer applyQuantity;

    @TableField(value = "plan_ts_with_tax")
    private BigDecimal planTsWithTax;

    @TableField(value = "tax_rate")
    private BigDecimal taxRate;

    @TableField(value = "plan_ts_without_tax")
    private BigDecimal planTsWithoutTax;

    @TableField(value = "detail_index")
    private Integer detailIndex;

    public ProjectItemSamplingDetailVO toVo(){
        ProjectItemSamplingDetailVO vo = new ProjectItemSamplingDetailVO();
        // Copies matching properties shallowly into the VO. Fields with no same-named, compatible
        // counterpart are skipped, not reported.
        BeanUtils.copyProperties(this, vo);
        return vo;
    }
}
