/*
 * Maps one row of the project_item_bogo table to a Java object for MyBatis-Plus, with the
 * audit-style fields coming from OtherFieldBaseEntity. Three list-valued fields are stored as
 * serialized column values through type handlers, while the rest are plain scalar columns. toVO
 * turns a loaded row into the view object returned to callers.
 */
package com.renrelin.sip.tpm.activity.domain.project.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;
import com.renrelin.sip.tpm.activity.dto.ProjectItemBogoThresholdLevel;
import com.renrelin.sip.tpm.activity.infrastructure.handler.ProjectItemBogoThresholdLevelHandler;
import com.renrelin.sip.tpm.activity.vo.ProjectItemBogoVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.beans.BeanUtils;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "project_item_bogo", autoResultMap = true)
public class ProjectItemBogo extends OtherFieldBaseEntity {

    @TableField(value = "project_id")
    private Long projectId;

    @TableField(value = "project_range_id")
    private Long projectRangeId;

    @TableField(value = "bogo_type")
    private String bogoType;

    /**
     * The list is written to one column as JSON by Jackson and parsed back into a List<String> on
     * read.
     */
    @TableField(value = "buy_material", typeHandler = JacksonTypeHandler.class)
    private List<String> buyMaterial;

    @TableField(value = "buy_amount")
    private BigDecimal buyAmount;

    @TableField(value = "min_buy_quantity")
    private String minBuyQuantity;

    @TableField(value = "give_material", typeHandler = JacksonTypeHandler.class)
    private List<String> giveMaterial;

    @TableField(value = "give_quantity")
    private Integer giveQuantity;

    @TableField(value = "is_threshold_level")
    private Boolean thresholdLevel;

    @TableField(value = "threshold_level_settings", typeHandler = ProjectItemBogoThresholdLevelHandler.class)
    private List<ProjectItemBogoThresholdLevel> thresholdLevelSettings;

    @TableField(value = "give_unit_price")
    private BigDecimal giveUnitPrice;

    @TableField(value = "plan_quota")
    private Integer planQuota;

    @TableField(value = "plan_ts_with_tax")
    private BigDecimal planTsWithTax;

    @TableField(value = "tax_rate")
    private BigDecimal taxRate;

    @TableField(value = "plan_ts_without_tax")
    private BigDecimal planTsWithoutTax;

    @TableField(value = "is_add")
    private Boolean isAdd;

    @TableField(value = "is_add_promotion")
    private Boolean isAddPromotion;

    @TableField(value = "add_radio")
    private BigDecimal addRadio;

    @TableField(value = "detail_index")
    private Integer detailIndex;

    @Schema(title = "条款编号")
    private String itemCode;


    /**
     * Copies each readable property that has a same-named, assignable writable property on the VO,
     * skipping any others; copying is shallow, so the VO shares this entity's List instances.
     */
    public ProjectItemBogoVO toVO() {
        ProjectItemBogoVO vo = new ProjectItemBogoVO();
        BeanUtils.copyProperties(this, vo);
        return vo;
    }
}
