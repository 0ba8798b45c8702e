/*
 * Maps one row of the project_item_split_occupy table through MyBatis-Plus, with Lombok's @Data
 * generating the accessors. The row carries project, item, organisation, activity and payment
 * codes, expense and finance months, item and activity amounts with and without tax, applicant
 * details and product scope lists. getMapKey builds a combined key from the split row number and
 * expense month.
 */
package com.renrelin.sip.tpm.activity.domain.project.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;
import com.renrelin.sip.handler.ListInteger2ListLongTypeHandler;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
@TableName(value = "project_item_split_occupy", autoResultMap = true)
public class ProjectItemSplitOccupy extends OtherFieldBaseEntity {

    @Schema(title = "方案编码")
    private String projectCode;

    @Schema(title = "条款编码")
    private String projectItemCode;

    @Schema(title = "组织编码")
    private String hierarchyCode;

    @Schema(title = "费用科目编码")
    private String expenseTypeCode;
    /** 活动编码 */
    @Schema(title = "活动编码")
    private String activityCode;
    /** 活动名称 */
    @Schema(title = "活动名称")
    private String activityName;
    /** 活动状态 */
    @Schema(title = "活动状态")
    private String activityStatus;

    @Schema(title = "活动条款编码")
    private String activityItemCode;

    @Schema(title = "占用来源")
    private String occupySource;
    /** 核销单号 */
    @Schema(title = "核销单号")
    private String paymentCode;
    @Schema(title = "")
    private String activityHierarchyCode;
    @Schema(title = "")
    private Integer expenseMonth;
    @Schema(title = "")
    private Integer financeMonth;

    @Schema(title = "")
    private BigDecimal itemAmountWithTax;
    @Schema(title = "")
    private BigDecimal itemAmountWithoutTax;
    @Schema(title = "")
    private BigDecimal activityAmountWithTax;
    @Schema(title = "")
    private BigDecimal activityAmountWithoutTax;
    @Schema(title = "")
    private Long applyUserId;
    @Schema(title = "")
    private String applyUserName;

    @Schema(title = "拆分条款编号")
    private String splitRowNum;

    @Schema(title = "产品范围 类型")
    @TableField(value = "material_tag_type")
    private String materialTagType;

    @Schema(title = "产品系列范围")
    @TableField(value = "material_series_range", typeHandler = JacksonTypeHandler.class)
    private List<String> materialSeriesRange;

    @Schema(title = "产品集合")
    @TableField(value = "material_range", typeHandler = JacksonTypeHandler.class)
    private List<String> materialRange;

    @Schema(title = "产品标签范围")
    @TableField(value = "material_tag", typeHandler = ListInteger2ListLongTypeHandler.class)
    private List<Long> materialTag;

    /**
     * String concatenation joins the two values with "&&", so "3" and 5 give "3&&5", and a null
     * part appears as "null". Rows sharing both values yield the same key.
     */
    public String getMapKey(){
        return splitRowNum + "&&" + expenseMonth;
    }

}
