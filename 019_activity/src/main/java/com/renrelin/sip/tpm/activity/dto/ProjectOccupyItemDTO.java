/*
 * Describes one activity item's occupancy of a project split in a given month, with the activity's
 * taxed and untaxed amounts next to the project's available ones. getMapKey identifies a split and
 * month, and isOverAmount compares the activity amount with the available amount.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;

@Data
public class ProjectOccupyItemDTO {

    @Schema(title = "费用科目")
    private String expenseTypeCode;

    @Schema(title = "条款code")
    private String activityItemCode;

    @Schema(title = "组织层级")
    private String activityHierarchyCode;

    @Schema(title = "方案条款code")
    private String projectItemCode;

    @Schema(title = "年月")
    private Integer yearMonth;

    @Schema(title = "年")
    private Integer fiscalYear;

    @Schema(title = "季度")
    private Integer fiscalQuarter;

    private LocalDate itemStartDate;

    private LocalDate itemEndDate;

    private BigDecimal activityAmountWithTax;

    private BigDecimal activityAmountWithoutTax;

    @Schema(title = "方案金额分解数据code")
    private String projectSplitCode;

    @Schema(title = "产品范围 类型")
    private String materialTagType;

    @Schema(title = "产品系列范围")
    private List<String> materialSeriesRange;

    @Schema(title = "产品集合")
    private List<String> materialRange;

    @Schema(title = "产品标签范围")
    private List<Long> materialTag;

    @Schema(title = "方案可用含税金额")
    private BigDecimal projectAmountWithTax;

    @Schema(title = "方案可用未税金额")
    private BigDecimal projectAmountWithoutTax;

    /**
     * excel导入时行号
     */
    @Schema(title = "excel导入时行号",hidden = true)
    private List<Integer> rowIndexList;

    /**
     * 生成条款/月 占用月度信息唯一标识
     */
    public String getMapKey() {
        // For split "P1" and yearMonth 202403 this gives "P1&&202403"; a null field becomes the
        // text "null".
        return projectSplitCode + "&&" + yearMonth;
    }

    /**
     * True when the activity amount exceeds the available amount, and a null activity amount
     * counts as zero: 100 available against 120 gives true, and equal amounts give false.
     */
    public Boolean isOverAmount(String isHaveTax) {
        // Only the string "1" selects the taxed pair; any other flag, null included, uses the
        // untaxed pair.
        if ("1".equals(isHaveTax)) {
            return projectAmountWithTax.compareTo(activityAmountWithTax == null ? BigDecimal.ZERO : activityAmountWithTax) < 0;
        } else {
            return projectAmountWithoutTax.compareTo(activityAmountWithoutTax == null ? BigDecimal.ZERO : activityAmountWithoutTax) < 0;
        }
    }

}
