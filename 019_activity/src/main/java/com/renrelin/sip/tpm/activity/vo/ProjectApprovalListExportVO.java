/*
 * Defines one flat export row for the plan approval list, written to a spreadsheet through
 * EasyExcel. Fields with @ExcelProperty become columns placed by their index, 0 through 47 with
 * each index used once. Fields with @ExcelIgnore stay in the object but never reach the sheet.
 * Many exported text columns have an ignored twin holding the underlying code, number or list, so
 * the display field must be set for anything to appear. Plan-level, item-level and split-level
 * values sit side by side in the same row.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@Schema(title = "方案审批列表导出vo")
@EqualsAndHashCode(callSuper = true)
public class ProjectApprovalListExportVO extends BaseBusinessZonePojo {

    /**
     * The status code is ignored on export and statusName at index 0 is the visible column, so a
     * row with only status set exports an empty first cell.
     */
    @Schema(title = "状态")
    @ExcelIgnore
    private String status;
    @Schema(title = "状态名称")
    @ExcelProperty(value = "状态", index = 0)
    private String statusName;
    @Schema(title = "方案类别标识[通用、随单折、随单搭赠、免费货、外采]")
    @ExcelIgnore
    private String projectType;
    @Schema(title = "方案类别标识[通用、随单折、随单搭赠、免费货、外采]")
    @ExcelProperty(value = "类型", index = 1)
    private String projectTypeName;
    @Schema(title = "方案编号")
    @ExcelProperty(value = "方案编号", index = 2)
    private String projectCode;
    @Schema(title = "方案名称")
    @ExcelProperty(value = "方案名称", index = 3)
    private String projectName;
    @Schema(title = "业务单元")
    @ExcelProperty(value = "业务单元", index = 4)
    private String businessZoneName;
    @Schema(title = "项目主题名称")
    @ExcelProperty(value = "项目主题", index = 5)
    private String projectThemeName;
    @Schema(title = "项目主题code")
    @ExcelIgnore
    private String projectTheme;
    @Schema(title = "开始时间")
    @ExcelProperty(value = "活动开始时间", index = 6)
    private LocalDate projectStartDate;
    @Schema(title = "结束时间")
    @ExcelProperty(value = "活动结束时间", index = 7)
    private LocalDate projectEndDate;
    /**
     * Held as a String, unlike the LocalDate itemApplyEndDate at index 27, so whatever text is
     * placed here is written as it stands.
     */
    @Schema(title = "活动申请截止时间（默认用结束时间填充）")
    @ExcelProperty(value = "可申请截止时间", index = 8)
    private String applyEndDate;
    @Schema(title = "预估活动销量")
    @ExcelProperty(value = "预估活动销额", index = 9)
    private BigDecimal planGs;
    @Schema(title = "申请投资金额")
    @ExcelProperty(value = "申请投资金额", index = 10)
    private BigDecimal applyAmount;
    /**
     * The numeric ratio is not exported and planRatioName carries the text under the header ending
     * in %. Any percentage formatting has to happen when that string is set, since nothing here
     * derives it.
     */
    @Schema(title = "预估费比")
    @ExcelIgnore
    private BigDecimal planRatio;
    @Schema(title = "预估费比")
    @ExcelProperty(value = "预估费比%", index = 11)
    private String planRatioName;
    @Schema(title = "是否倒签")
    @ExcelProperty(value = "是否倒签", index = 12)
    private String isDateBack;
    @Schema(title = "倒签说明")
    @ExcelProperty(value = "倒签原因", index = 13)
    private String dateBackReason;
    @Schema(title = "申请人姓名")
    @ExcelProperty(value = "申请人", index = 14)
    private String applyUserName;
    @Schema(title = "申请时间")
    @ExcelProperty(value = "申请时间", index = 15)
    private LocalDateTime applyTime;
    /**
     * Identifiers linking the row to its plan and item records; none of them are exported.
     */
    @ExcelIgnore
    private Long projectId;
    @ExcelIgnore
    private Long projectItemId;
    @ExcelIgnore
    private String itemCode;
    @Schema(title = "方案类型")
    @ExcelIgnore
    private String expenseTypeCode;
    @Schema(title = "方案类型名称")
    @ExcelProperty(value = "方案类型", index = 16)
    private String expenseTypeName;
    @Schema(title = "执行系统")
    @ExcelIgnore
    private String executiveSystem;
    @Schema(title = "执行系统")
    @ExcelProperty(value = "执行系统", index = 17)
    private String executiveSystemName;
    @Schema(title = "执行模板")
    @ExcelIgnore
    private String executionTemplate;
    @Schema(title = "执行模板")
    @ExcelProperty(value = "执行模板", index = 18)
    private String executionTemplateName;
    @Schema(title = "核销方式")
    @ExcelIgnore
    private String paymentType;
    @Schema(title = "核销方式")
    @ExcelProperty(value = "核销方式", index = 19)
    private String paymentTypeName;


    /**
     * Untaxed amount, tax rate and taxed amount occupy indexes 20 to 22. Only the tax rate goes
     * through a string twin, taxRateName, while both amounts are written as numbers.
     */
    @Schema(title = "申请未税金额")
    @ExcelProperty(value = "申请未税金额", index = 20)
    private BigDecimal amountWithoutTax;
    @Schema(title = "税率")
    @ExcelIgnore
    private BigDecimal taxRate;
    @Schema(title = "税率")
    @ExcelProperty(value = "税率%", index = 21)
    private String taxRateName;
    @Schema(title = "申请含税金额")
    @ExcelProperty(value = "申请含税金额", index = 22)
    private BigDecimal amountWithTax;
    @Schema(title = "条款预估活动销额")
    @ExcelProperty(value = "预计销售额", index = 23)
    private BigDecimal itemPlanGs;
    @Schema(title = "条款预计费比")
    @ExcelIgnore
    private BigDecimal itemPlanRatio;
    @Schema(title = "条款预计费比")
    @ExcelProperty(value = "预计费比%", index = 24)
    private String itemPlanRatioName;
    /**
     * These dates at indexes 25 and 26 are separate from projectStartDate and projectEndDate at 6
     * and 7, and both pairs are exported.
     */
    @Schema(title = "方案开始时间")
    @ExcelProperty(value = "方案开始时间", index = 25)
    private LocalDate startDate;
    @Schema(title = "方案结束时间")
    @ExcelProperty(value = "方案结束时间", index = 26)
    private LocalDate endDate;
    /**
     * Its header text repeats the one at index 8, as the product range headers at 32 and 33 repeat
     * at 40 and 41. The columns are told apart only by index, so changing an index moves a column
     * rather than relabelling it.
     */
    @Schema(title = "可申请截止时间")
    @ExcelProperty(value = "可申请截止时间", index = 27)
    private LocalDate itemApplyEndDate;
    // 组合
    @Schema(title = "组织层级限定范围")
    @ExcelProperty(value = "组织范围", index = 28)
    private String hierarchyRangeName;
    /**
     * Indexes 28 to 38 are display strings, one per scope dimension, with their list forms kept in
     * the ignored block below.
     */
    @Schema(title = "渠道范围")
    @ExcelProperty(value = "渠道范围", index = 29)
    private String channelRangeName;
    @Schema(title = "经销商分类范围")
    @ExcelProperty(value = "经销商分类", index = 30)
    private String distributorTypeRangeName;
    @Schema(title = "客户组(直营系统)范围")
    @ExcelProperty(value = "系统范围", index = 31)
    private String accountGroupRangeName;
    @Schema(title = "产品范围类型")
    @ExcelProperty(value = "产品范围类型", index = 32)
    private String materialRangeTypeName;
    @Schema(title = "产品范围编码(名称)")
    @ExcelProperty(value = "产品范围编码(名称)", index = 33)
    private String materialRangeName;
    @Schema(title = "门店零售属性")
    @ExcelProperty(value = "门店零售属性", index = 34)
    private String storeRetailAttributeRangeName;
    @Schema(title = "门店城市级别")
    @ExcelProperty(value = "门店城市级别", index = 35)
    private String storeCityLevelRangeName;
    @Schema(title = "门店面积等级")
    @ExcelProperty(value = "门店面积等级", index = 36)
    private String storeAreaLevelRangName;
    @Schema(title = "位置属性")
    @ExcelProperty(value = "位置属性", index = 37)
    private String storeStatsRangeName;
    @Schema(title = "门店范围")
    @ExcelProperty(value = "门店范围", index = 38)
    private String storeRangeName;

    // 原始
    @ExcelIgnore
    private List<String> soldToRange;
    /**
     * The raw scope lists, including soldToRange above, never affect the sheet whether null, empty
     * or filled. Only the matching name strings are written.
     */
    @ExcelIgnore
    private List<String> channelRange;
    @ExcelIgnore
    private List<String> distributorTypeRange;
    @ExcelIgnore
    private List<String> hierarchyRange;
    @ExcelIgnore
    private List<String> accountGroupRange;
    @ExcelIgnore
    private List<String> storeRetailAttributeRange;
    @ExcelIgnore
    private List<String> storeCityLevelRange;
    @ExcelIgnore
    private List<String> storeAreaLevelRange;
    @ExcelIgnore
    private List<String> storeStatsRange;
    @ExcelIgnore
    private List<String> storeRange;
    @ExcelIgnore
    private List<String> splitMaterialSeriesRange;
    @ExcelIgnore
    private List<String> splitMaterialRange;
    @ExcelIgnore
    private List<String> expenseTypeRange;
    /**
     * The tag type and tag ids describe the split's material scope; the ids are Long values,
     * unlike the String code lists, and neither field is exported.
     */
    @ExcelIgnore
    private String splitMaterialTagType;
    @ExcelIgnore
    private List<Long> splitMaterialTag;

    /**
     * From index 39 the columns describe the split: hierarchy, product scope, and allocated
     * amounts untaxed and taxed at 42 and 43.
     */
    @Schema(title = "组织层级名称")
    @ExcelProperty(value = "组织层级", index = 39)
    private String hierarchyName;
    @Schema(title = "产品范围类型")
    @ExcelProperty(value = "产品范围类型", index = 40)
    private String splitMaterialRangeTypeName;
    /**
     * This is the code behind splitMaterialRangeTypeName at index 40 and is not exported.
     */
    @Schema(title = "产品范围类型")
    @ExcelIgnore
    private String splitMaterialRangeType;
    @Schema(title = "产品范围编码(名称)")
    @ExcelProperty(value = "产品范围编码(名称)", index = 41)
    private String splitMaterialRangeCodeAndName;
    @Schema(title = "拆分金额(未税)")
    @ExcelProperty(value = "分配金额(未税)", index = 42)
    private BigDecimal splitAmountWithoutTax;
    @Schema(title = "拆分金额(含税)")
    @ExcelProperty(value = "分配金额(含税)", index = 43)
    private BigDecimal splitAmountWithTax;
    @Schema(title = "是否专款")
    @ExcelProperty(value = "是否专款", index = 44)
    private String isSpecialFund;
    /**
     * The last rejecter and reason are exported at 45 and 46, and a null value gives an empty
     * cell.
     */
    @Schema(title = "拒绝人")
    @ExcelProperty(value = "上次审批拒绝审批人", index = 45)
    private String rejectUserName;
    @Schema(title = "拒绝原因")
    @ExcelProperty(value = "上次审批拒绝原因", index = 46)
    private String rejectReason;
    /**
     * Remark is the last column at index 47, so a new column needs index 48 or a shift of the
     * others to keep indexes unique.
     */
    @Schema(title = "备注")
    @ExcelProperty(value = "备注", index = 47)
    private String remark;


}
