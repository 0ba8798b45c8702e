/*
 * Holds one hierarchy row of a project item, mapped to the project_item_hierarchy table;
 * autoResultMap lets the declared type handlers also apply when rows are read back, so the list
 * columns come back as lists. Lombok generates the accessors; equality ignores fields inherited
 * from the base entity.
 */
package com.renrelin.sip.tpm.activity.domain.project.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;
import com.renrelin.sip.handler.ListInteger2ListLongTypeHandler;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 *  实体类
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = false)
@TableName(value = "project_item_hierarchy", autoResultMap = true)
public class ProjectItemHierarchy extends OtherFieldBaseEntity{
    @Schema(title = "拆分条款编号")
    private String splitRowNum;
    @Schema(title = "条款行号")
    private Long detailIndex;
    @Schema(title = "方案id")
    private Long projectId;
    @Schema(title = "条款id")
    private Long itemId;
    @Schema(title = "父级条款id")
    private Long parentId;
    @Schema(title = "层级")
    private Integer level;
    @Schema(title = "组织层级")
    private Integer hierarchyLevel;
    @Schema(title = "组织编码")
    private String hierarchyCode;
    @Schema(title = "组织名称")
    private String hierarchyName;
    @Schema(title = "状态")
    private String status;
    @Schema(title = "用户id")
    private Long splitUserId;
    @Schema(title = "用户名")
    private String splitUserName;
    @Schema(title = "拆分时间")
    private LocalDateTime splitTime;
    @Schema(title = "是否实际可用金额")
    private Integer isAvailable;
    @Schema(title = "是否需要向下拆分")
    private Boolean needSplitDown;
    @Schema(title = "产品范围 类型")
    @TableField(value = "material_tag_type")
    private String materialTagType;
    /**
     * Stored as a JSON array through Jackson; an empty list and null are written differently.
     */
    @Schema(title = "产品系列范围")
    @TableField(value = "material_series_range", typeHandler = JacksonTypeHandler.class)
    private List<String> materialSeriesRange;
    @Schema(title = "产品集合")
    @TableField(value = "material_range", typeHandler = JacksonTypeHandler.class)
    private List<String> materialRange;
    /**
     * Uses a custom handler rather than Jackson, so its column format differs from the two lists
     * above.
     */
    @Schema(title = "产品标签范围")
    @TableField(value = "material_tag", typeHandler = ListInteger2ListLongTypeHandler.class)
    private List<Long> materialTag;

    @Schema(title = "是否释放")
    private Boolean isRelease;

    /**
     * Static, so MyBatis-Plus does not map these integer flag values as columns.
     */
    public static final Integer YES = 1;
    public static final Integer NO = 0;

    /**
     * Lombok generates getIsRelease for this field and returns the raw value; this extra accessor
     * turns an unset flag into false so callers need no null check.
     */
    public Boolean getRelease() {
        if (isRelease == null) {
           return false;
        }
        return isRelease;
    }

    /**
     * Not persisted; it only carries state in memory and is lost on reload.
     */
    @Schema(title = "是否需要移除")
    @TableField(exist = false)
    private Boolean needRemove;

    /**
     * Not persisted; starts as false on every new instance.
     */
    @Schema(title = "是否展示***")
    @TableField(exist = false)
    private Boolean isDisplay = Boolean.FALSE;

}
