/*
 * Defines one row of the activity approval list export for EasyExcel, and also serves as an
 * OpenAPI schema through the @Schema titles. Each field marked @ExcelProperty becomes one sheet
 * column placed by its explicit index, 0 through 56 with no gaps, so 57 columns in all. Fields
 * marked @ExcelIgnore are not written to the sheet. These hold codes, ids and lists that travel
 * alongside the readable names shown in the sheet. Lombok generates the accessors that both the
 * writer and callers use.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.renrelin.sip.tpm.activity.dto.MaterialListDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
@Schema(title = "活动审批列表导出vo")
public class ActivityApprovalListExportVO extends BaseBusinessZonePojo {

    /**
     * Index 0 puts the readable status name first in the sheet, while the raw status code below
     * stays out of the export.
     */
    @Schema(title = "活动状态名称")
    @ExcelProperty(value = "状态", index = 0)
    private String statusName;

    @Schema(title = "活动状态")
    @ExcelIgnore
    private String status;

    @Schema(title = "活动名称")
    @ExcelProperty(value = "活动名称", index = 1)
    private String activityName;

    @Schema(title = "活动编码")
    @ExcelProperty(value = "活动编码", index = 2)
    private String activityCode;

    @Schema(title = "方案名称")
    @ExcelProperty(value = "方案名称", index = 3)
    private String projectName;

    @Schema(title = "方案编码")
    @ExcelProperty(value = "方案编码", index = 4)
    private String projectCode;

    @Schema(title = "业务单元")
    @ExcelProperty(value = "业务单元", index = 5)
    private String businessZoneName;

    @Schema(title = "项目主题")
    @ExcelProperty(value = "项目主题", index = 6)
    private String projectThemeName;

    /**
     * Activity-level start and end dates sit at indexes 7 and 8. Indexes 24 and 25 reuse the same
     * header text for the item-level dates, so the explicit indexes are what keep the two pairs of
     * columns apart.
     */
    @Schema(title = "活动开始时间")
    @ExcelProperty(value = "活动开始时间", index = 7)
    private LocalDate activityStartDate;

    @Schema(title = "活动结束时间")
    @ExcelProperty(value = "活动结束时间", index = 8)
    private LocalDate activityEndDate;

    /**
     * Indexes 9 and 10 hold the activity's amounts without and with tax. Indexes 37 and 39 carry
     * the same header words for amountWithoutTax and amountWithTax.
     */
    @Schema(title = "申请未税金额")
    @ExcelProperty(value = "申请未税金额", index = 9)
    private BigDecimal applyAmountWithoutTax;

    @Schema(title = "申请含税金额")
    @ExcelProperty(value = "申请含税金额", index = 10)
    private BigDecimal applyAmountWithTax;

    @Schema(title = "预估活动销额")
    @ExcelProperty(value = "预估活动销额", index = 11)
    private BigDecimal salesForecastAmount;

    @Schema(title = "申请投资金额")
    @ExcelProperty(value = "申请投资金额", index = 12)
    private BigDecimal applyAmount;

    /**
     * The ratio is held as a String, so the cell shows whatever text the caller sets. The "%" in
     * the header labels the column but does not format the value.
     */
    @Schema(title = "预估费比%")
    @ExcelProperty(value = "预估费比%", index = 13)
    private String planRatio;

    @Schema(title = "警示类型")
    @ExcelProperty(value = "警示类型", index = 14)
    private String warnType;

    @Schema(title = "警示原因")
    @ExcelProperty(value = "警示原因", index = 15)
    private String warnReason;

    @Schema(title = "是否倒签")
    @ExcelProperty(value = "是否倒签", index = 16)
    private String isDateBack;

    @Schema(title = "倒签原因")
    @ExcelProperty(value = "倒签原因", index = 17)
    private String dateBackReason;

    @Schema(title = "申请人")
    @ExcelProperty(value = "申请人", index = 18)
    private String applyUserName;

    @Schema(title = "申请时间")
    @ExcelProperty(value = "申请时间", index = 19)
    private LocalDateTime applyTime;

    @Schema(title = "审批类型")
    @ExcelProperty(value = "审批类型", index = 20)
    private String approvalType;

    /**
     * The sheet header reads "审批时间", which is shorter than the schema title for the same field.
     */
    @Schema(title = "最后审批时间")
    @ExcelProperty(value = "审批时间", index = 21)
    private LocalDateTime lastApprovalTime;

    @Schema(title = "方案类型名称")
    @ExcelProperty(value = "方案类型", index = 22)
    private String expenseTypeName;

    /**
     * The code travels with the row for lookups, while only expenseTypeName at index 22 appears in
     * the sheet.
     */
    @Schema(title = "方案类型名称")
    @ExcelIgnore
    private String expenseTypeCode;

    @Schema(title = "活动形式")
    @ExcelProperty(value = "活动形式", index = 23)
    private String activityMechanismName;

    @Schema(title = "活动开始时间")
    @ExcelProperty(value = "活动开始时间", index = 24)
    private LocalDate activityItemStartDate;

    @Schema(title = "活动结束时间")
    @ExcelProperty(value = "活动结束时间", index = 25)
    private LocalDate activityItemEndDate;

    @Schema(title = "结案截止日期")
    @ExcelProperty(value = "结案截止日期", index = 26)
    private LocalDate conclusionDeadlineDate;

    /**
     * The code is ignored and only the name at index 27 is exported. The same name-exported,
     * code-ignored split applies to hierarchy, channel and status.
     */
    @Schema(title = "ka系统/平台code")
    @ExcelIgnore
    private String accountGroupCode;

    @Schema(title = "ka系统/平台")
    @ExcelProperty(value = "系统/平台", index = 27)
    private String accountGroupName;

    @Schema(title = "经销商")
    @ExcelProperty(value = "经销商", index = 28)
    private String soldToName;

    @Schema(title = "供应商")
    @ExcelProperty(value = "供应商", index = 29)
    private String vendorName;

    @Schema(title = "送达方")
    @ExcelProperty(value = "送达方", index = 30)
    private String shipToName;

    @Schema(title = "组织层级code")
    @ExcelIgnore
    private String hierarchyCode;

    @Schema(title = "组织层级")
    @ExcelProperty(value = "组织层级", index = 31)
    private String hierarchyName;

    @Schema(title = "成本中心")
    @ExcelProperty(value = "成本中心", index = 32)
    private String costCenterName;

    /**
     * The schema title lists all, tag and sku as values, but the field is a free String and the
     * export writes it unchanged.
     */
    @Schema(title = "产品范围类型：all,tag,sku,其他")
    @ExcelProperty(value = "产品范围类型", index = 33)
    private String materialTagType;

    @Schema(title = "产品范围编码")
    @ExcelProperty(value = "产品范围编码(名称)", index = 34)
    private String materialSeriesRange;

    @Schema(title = "渠道")
    @ExcelProperty(value = "渠道", index = 35)
    private String channelName;

    @Schema(title = "渠道")
    @ExcelIgnore
    private String channelCode;

    @Schema(title = "核销方式")
    @ExcelProperty(value = "核销方式", index = 36)
    private String paymentMethod;

    @Schema(title = "申请未税金额")
    @ExcelProperty(value = "申请未税金额", index = 37)
    private BigDecimal amountWithoutTax;

    /**
     * The tax rate, points, sales ceiling and the two sharing ratios are all Strings with "%"
     * headers, so they are written as text rather than numbers.
     */
    @Schema(title = "税率")
    @ExcelProperty(value = "税率%", index = 38)
    private String taxRate;

    @Schema(title = "申请含税金额")
    @ExcelProperty(value = "申请含税金额", index = 39)
    private BigDecimal amountWithTax;

    @Schema(title = "计算方式")
    @ExcelProperty(value = "计算方式", index = 40)
    private String calculationType;

    @Schema(title = "点数")
    @ExcelProperty(value = "点数%", index = 41)
    private String ratio;

    @Schema(title = "预估销量")
    @ExcelProperty(value = "预估销量", index = 42)
    private BigDecimal salesForecast;

    @Schema(title = "销量上限")
    @ExcelProperty(value = "销量上限%", index = 43)
    private String paymentCeiling;

    @Schema(title = "品牌方承担比例")
    @ExcelProperty(value = "品牌承担比例%", index = 44)
    private String brandSideRadio;

    @Schema(title = "客户承担比例")
    @ExcelProperty(value = "客户承担比例%", index = 45)
    private String customerRadio;

    @Schema(title = "门店名称/编码")
    @ExcelProperty(value = "门店名称/编码", index = 46)
    private String storeNameAndCode;

    /**
     * Neither store amount, without tax or with tax, is exported. Only storeApplyAmount at index
     * 47 reaches the sheet.
     */
    @Schema(title = "门店申请金额(未税)")
    @ExcelIgnore
    private BigDecimal storeApplyAmountWithoutTax;

    @Schema(title = "门店申请金额(含税)")
    @ExcelIgnore
    private BigDecimal storeApplyAmountWithTax;

    @Schema(title = "门店申请金额")
    @ExcelProperty(value = "门店申请金额", index = 47)
    private BigDecimal storeApplyAmount;

    /**
     * Integer rather than int, so a null count leaves the cell empty instead of writing 0.
     */
    @Schema(title = "门店数量")
    @ExcelProperty(value = "门店数量", index = 48)
    private Integer storesQty;

    @Schema(title = "门店渠道")
    @ExcelProperty(value = "门店渠道", index = 49)
    private String storeChannelName;

    @Schema(title = "门店零售属性")
    @ExcelProperty(value = "门店零售属性", index = 50)
    private String storeRetailAttribute;

    @Schema(title = "门店城市级别")
    @ExcelProperty(value = "门店城市级别", index = 51)
    private String storeCityLevel;

    @Schema(title = "门店面积等级")
    @ExcelProperty(value = "门店面积等级", index = 52)
    private String storeAreaLevel;

    @Schema(title = "门店位置属性")
    @ExcelProperty(value = "门店位置属性", index = 53)
    private String storeLocationAttribute;

    @Schema(title = "拒绝人")
    @ExcelProperty(value = "上次审批拒绝审批人", index = 54)
    private String rejectUserName;

    @Schema(title = "拒绝原因")
    @ExcelProperty(value = "上次审批拒绝原因", index = 55)
    private String rejectReason;

    @Schema(title = "备注")
    @ExcelProperty(value = "备注", index = 56)
    private String remark;

    /**
     * The list fields are excluded from the sheet, and their contents reach the export only if the
     * caller turns them into the String range columns above.
     */
    @Schema(title = "产品系列返回值")
    @ExcelIgnore
    private List<MaterialListDTO> materialSeriesRangeList;

    @Schema(title = "sku返回值")
    @ExcelIgnore
    private List<MaterialListDTO> materialList;

    @Schema(title = "门店列表")
    @ExcelIgnore
    private List<String> storeList;

    /**
     * storeChannel is ignored, whereas storeChannelName at index 49 is the exported store-channel
     * column.
     */
    @Schema(title = "门店渠道")
    @ExcelIgnore
    private String storeChannel;

    /**
     * activityItemId and id identify the records behind this row and never appear as columns.
     */
    @Schema(title = "活动条款id")
    @ExcelIgnore
    private Long activityItemId;

    @Schema(title = "活动id")
    @ExcelIgnore
    private Long id;

    @Schema(title = "SKUcode集合")
    @ExcelIgnore
    private List<String> materialRange;

    /**
     * Tag ids are held as Long values, which differs from the String SKU codes in materialRange.
     */
    @Schema(title = "标签范围，id")
    @ExcelIgnore
    private List<Long> materialTag;
}
