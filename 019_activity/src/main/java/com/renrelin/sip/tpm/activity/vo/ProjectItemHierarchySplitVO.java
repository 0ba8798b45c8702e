/*
 * Carries one split of a project item for an organization hierarchy level and a period, with its
 * tax amounts, product scope lists and who performed the split. Lombok generates the accessors,
 * and getMapKey combines the split row number and year-month into one string key.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.baomidou.mybatisplus.annotation.TableField;
import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * Lombok's generated equals and hashCode compare only the fields declared in this class, not those
 * inherited from BaseVO.
 */
@Data
public class ProjectItemHierarchySplitVO extends BaseVO {

    @Schema(title = "方案条款code")
    private String itemCode;

    @Schema(title = "方案类型code")
    private String expenseTypeCode;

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
    @TableField("material_tag_type")
    private String materialTagType;

    @Schema(title = "产品系列范围")
    private List<String> materialSeriesRange;

    @Schema(title = "产品集合")
    private List<String> materialRange;

    @Schema(title = "产品标签范围")
    private List<Long> materialTag;

    @Schema(title = "project_item_hierarchy_split的id")
    private Long itemSplitId;

    @Schema(title = "project_item_hierarchy_id")
    private Long itemHierarchyId;

    @Schema(title = "年月")
    private Integer yearMonth;

    @Schema(title = "年")
    private Integer fiscalYear;

    @Schema(title = "季度")
    private Integer fiscalQuarter;

    @Schema(title = "含税金额")
    private BigDecimal amountWithTax;

    @Schema(title = "税率")
    private BigDecimal taxRate;

    @Schema(title = "未税金额")
    private BigDecimal amountWithoutTax;

    @Schema(title = "是否释放")
    private Boolean isRelease;

    //由拆分条款编号和年月组成的键值
    public String getMapKey(){
        // Plain string concatenation, so a null part becomes the text "null". For example,
        // splitRowNum "A1" and yearMonth 5 give "A1&&5". Because the method reads as a getter,
        // bean-based serializers such as Jackson also expose it as a mapKey property.
        return splitRowNum + "&&" + yearMonth;
    }

}
