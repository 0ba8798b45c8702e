/*
 * Maps one row of the project_item_sampling table through MyBatis-Plus: the project id, sold-to
 * and ship-to parties, arrival date, contact and delivery details, and planned amounts with tax,
 * the tax rate and amounts without tax. Lombok generates the accessors, and an equals/hashCode
 * that also compare the base entity's fields. toVo turns a loaded row into a view object.
 */
package com.renrelin.sip.tpm.activity.domain.project.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSamplingVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.beans.BeanUtils;

/**
 * @description 样品打样费
 */
@TableName(value = "project_item_sampling")
@Data
@EqualsAndHashCode(callSuper = true)
public class ProjectItemSampling extends OtherFieldBaseEntity {

    @TableField(value = "project_id")
    private Long projectId;

    @TableField(value = "sold_to_code")
    private String soldToCode;

    @TableField(value = "sold_to_name")
    private String soldToName;

    @TableField(value = "ship_to_code")
    private String shipToCode;

    @TableField(value = "ship_to_name")
    private String shipToName;

    @TableField(value = "arrival_time")
    private LocalDate arrivalTime;

    @TableField(value = "contact_person")
    private String contactPerson;

    @TableField(value = "contact_phone")
    private String contactPhone;

    @TableField(value = "delivery_address")
    private String deliveryAddress;

    @TableField(value = "plan_ts_with_tax")
    private BigDecimal planTsWithTax;

    @TableField(value = "tax_rate")
    private BigDecimal taxRate;

    @TableField(value = "plan_ts_without_tax")
    private BigDecimal planTsWithoutTax;

    @TableField(value = "detail_index")
    private Integer detailIndex;

    /**
     * Unlike the other fields, itemCode has no TableField annotation, so MyBatis-Plus applies its
     * default column mapping to it.
     */
    @Schema(title = "条款编号")
    private String itemCode;

    public ProjectItemSamplingVO toVo(){
        ProjectItemSamplingVO vo = new ProjectItemSamplingVO();
        // This is a shallow copy. Only properties whose names and types match on the VO are
        // copied, including any inherited from the base entity; the rest are left unset.
        BeanUtils.copyProperties(this, vo);
        return vo;
    }
}
