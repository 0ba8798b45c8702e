/*
 * Represents one row of the project_range table: the scope lists for a project entry (customers,
 * channels, stores, products, expense types and product tags), which MyBatis-Plus stores as JSON
 * and reads back through type handlers. An instance comes either from a MyBatis-Plus query or from
 * a ProjectRangeDTO through the copying constructor. That constructor fills the id and every range
 * field but not the project link fields, so callers must set those before saving.
 */
package com.renrelin.sip.tpm.activity.domain.project.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;
import com.renrelin.sip.handler.ListInteger2ListLongTypeHandler;
import com.renrelin.sip.tpm.activity.dto.ProjectRangeDTO;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Equality and hash code include the fields inherited from OtherFieldBaseEntity. autoResultMap =
 * true makes MyBatis-Plus apply each field's typeHandler when mapping query results; without it
 * the JSON columns would not be turned back into lists on read.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@NoArgsConstructor
@ToString
@TableName(value = "project_range", autoResultMap = true)
public class ProjectRange extends OtherFieldBaseEntity {

    /**
     * projectId, projectItemId and detailIndex are plain columns with no type handler. The DTO
     * constructor leaves all three null, so the caller assigns them.
     */
    @TableField("project_id")
    private Long projectId;

    @TableField("project_item_id")
    private Long projectItemId;

    @TableField("detail_index")
    private Integer detailIndex;

    /** 购货单位 */
    @TableField(value = "sold_to_range", typeHandler = JacksonTypeHandler.class)
    private List<String> soldToRange;

    /** 渠道 */
    @TableField(value = "channel_range", typeHandler = JacksonTypeHandler.class)
    private List<String> channelRange;

    /** 经销商类型 */
    @TableField(value = "distributor_type_range", typeHandler = JacksonTypeHandler.class)
    private List<String> distributorTypeRange;

    /** 客户等级 */
    @TableField(value = "hierarchy_range", typeHandler = JacksonTypeHandler.class)
    private List<String> hierarchyRange;

    /** 客户类型 */
    @TableField(value = "account_group_range", typeHandler = JacksonTypeHandler.class)
    private List<String> accountGroupRange;

    /** 终端档次 */
    @TableField(value = "store_retail_attribute_range", typeHandler = JacksonTypeHandler.class)
    private List<String> storeRetailAttributeRange;

    /** 城市分层 */
    @TableField(value = "store_city_level_range", typeHandler = JacksonTypeHandler.class)
    private List<String> storeCityLevelRange;

    /** 区域分层 */
    @TableField(value = "store_area_level_range", typeHandler = JacksonTypeHandler.class)
    private List<String> storeAreaLevelRange;

    /** 终端属性 */
    @TableField(value = "store_stats_range", typeHandler = JacksonTypeHandler.class)
    private List<String> storeStatsRange;

    /** 终端 */
    @TableField(value = "store_range", typeHandler = JacksonTypeHandler.class)
    private List<String> storeRange;

    /** 品牌系列 */
    @TableField(value = "material_series_range", typeHandler = JacksonTypeHandler.class)
    private List<String> materialSeriesRange;

    /** 折标产品 */
    @TableField(value = "material_range", typeHandler = JacksonTypeHandler.class)
    private List<String> materialRange;


    /** 费用类型 */
    @TableField(value = "expense_type_range", typeHandler = JacksonTypeHandler.class)
    private List<String> expenseTypeRange;

    /**
     * 产品属性类型
     */
    @TableField("material_tag_type")
    private String materialTagType;

    /**
     * 产品属性
     */
    @TableField(value = "material_tag", typeHandler = ListInteger2ListLongTypeHandler.class)
    private List<Long> materialTag;

    /**
     * Copies the DTO's range lists field by field, with no null checks or conversion, so a null
     * list in the DTO stays null here.
     */
    public ProjectRange(ProjectRangeDTO dto) {
        // The DTO names its key projectRangeId, and it is written into the inherited id field.
        this.id = dto.getProjectRangeId();
        this.soldToRange = dto.getSoldToRange();
        this.channelRange = dto.getChannelRange();
        this.distributorTypeRange = dto.getDistributorTypeRange();
        this.hierarchyRange = dto.getHierarchyRange();
        this.accountGroupRange = dto.getAccountGroupRange();
        this.storeRetailAttributeRange = dto.getStoreRetailAttributeRange();
        this.storeCityLevelRange = dto.getStoreCityLevelRange();
        this.storeAreaLevelRange = dto.getStoreAreaLevelRange();
        this.materialSeriesRange = dto.getMaterialSeriesRange();
        this.materialRange = dto.getMaterialRange();
        this.expenseTypeRange = dto.getExpenseTypeRange();
        this.storeStatsRange = dto.getStoreStatsRange();
        // Unlike the other lists, materialTag is a List<Long> and is persisted through
        // ListInteger2ListLongTypeHandler rather than JacksonTypeHandler.
        this.materialTag = dto.getMaterialTag();
        this.storeRange = dto.getStoreRange();
        this.materialTagType = dto.getMaterialTagType();
    }

}
