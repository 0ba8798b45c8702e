/*
 * Carries one expense-pool record for API responses, described through Swagger schema titles, and
 * for spreadsheet export through EasyExcel annotations. Only the eight fields marked with
 * ExcelProperty become columns, ordered by their index values 0 to 7; every other field is
 * excluded with ExcelIgnore. Lombok generates the accessors. getBusinessCode derives a single
 * reference code from the project and contract numbers.
 */
package com.renrelin.sip.tpm.payment.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.StringUtils;

/**
 * callSuper = true makes equals and hashCode include the inherited fields, so two instances whose
 * own fields match but whose inherited fields differ are not equal.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PaymentExpensePoolVO  extends BaseBusinessZonePojo {

    /**
     * ExcelIgnore keeps this pool code out of the export, so it never appears as a sheet column.
     */
    @Schema(title = "费用池编号")
    @ExcelIgnore
    private String expensePoolCode;
    /**
     * The index fixes the column position: this dealer code is column 0, and changing any index
     * reorders the exported sheet.
     */
    @Schema(title = "经销商编码")
    @ExcelProperty(value = "经销商编码",index = 0)
    private String soldToCode;
    @Schema(title = "经销商名称")
    @ExcelProperty(value = "经销商名称",index = 1)
    private String soldToName;
    @Schema(title = "费用池类型")
    @ExcelIgnore
    private String expensePoolType;
    /**
     * The export shows this readable type name; the raw type code above is ignored.
     */
    @Schema(title = "费用池类型名称")
    @ExcelProperty(value = "费用池类别",index = 2)
    private String expensePoolTypeName;
    /**
     * 项目单号
     */
    @Schema(title = "项目单号")
    @ExcelIgnore
    private String projectCode;
    /**
     * 活动单号
     */
    @Schema(title = "活动单号")
    @ExcelIgnore
    private String activityCode;
    /**
     * 合同号
     */
    @Schema(title = "合同号")
    @ExcelIgnore
    private String contractCode;
    /**
     * 结案单号
     */
    @Schema(title = "结案单号")
    @ExcelIgnore
    private String closureCode;

    /**
     * 结案日期
     */
    @Schema(title = "结案日期")
    @ExcelIgnore
    private LocalDate closureDate;

    /**
     * 结案类型code
     */
    @Schema(title = "结案类型code")
    @ExcelIgnore
    private String expenseTypeCode;
    /**
     * 结案类型名称
     */
    @Schema(title = "结案类型名称")
    @ExcelIgnore
    private String expenseTypeName;
    /**
     * 产品
     */
    @Schema(title = "产品编码")
    @ExcelIgnore
    private String materialCode;
    /**
     * 产品
     */
    @Schema(title = "产品编码")
    @ExcelIgnore
    private String materialName;

    /**
     * 费用池数量
     */
    @Schema(title = "费用池数量")
    @ExcelIgnore
    private Integer poolQuantity;
    /**
     * 冻结数量
     */
    @Schema(title = "冻结数量")
    @ExcelIgnore
    private Integer frozenQuantity;
    /**
     * 应用数量
     */
    @Schema(title = "应用数量")
    @ExcelIgnore
    private Integer applyQuantity;
    /**
     * 可用数量
     */
    @Schema(title = "可用数量")
    @ExcelIgnore
    private Integer availableQuantity;
    /**
     * 费用池金额(含税)
     */
    @Schema(title = "费用池金额(含税)")
    @ExcelProperty(value = "费用池金额",index = 3)
    private BigDecimal poolTs;
    /**
     * 费用池金额(未税)
     */
    @Schema(title = "费用池金额(未税)")
    @ExcelIgnore
    private BigDecimal poolTsWithoutTax;
    /**
     * 冻结金额
     */
    @Schema(title = "冻结金额")
    @ExcelProperty(value = "冻结金额",index = 4)
    private BigDecimal frozenTs;
    /**
     * 应用金额
     */
    @Schema(title = "应用金额")
    @ExcelProperty(value = "应用金额",index = 5)
    private BigDecimal  applyTs;
    /**
     * 可用金额
     */
    @Schema(title = "可用金额")
    @ExcelProperty(value = "可用金额",index = 6)
    private BigDecimal availableTs;

    /**
     * 备注
     */
    @Schema(title = "备注")
    @ExcelProperty(value = "备注",index = 7)
    private String remark;

    /**
     * The id and the audit fields below are all ExcelIgnore, so the export carries business data
     * only.
     */
    @Schema(title = "主键id")
    @ExcelIgnore
    private Long id;
    /**
     * 创建人id
     */
    @Schema(title = "创建人id")
    @ExcelIgnore
    private Long createdUserId;
    /**
     * 创建人姓名
     */
    @Schema(title = "创建人姓名")
    @ExcelIgnore
    private String createdUserName;
    /**
     * 创建时间
     */
    @Schema(title = "创建时间")
    @ExcelIgnore
    private LocalDateTime createdTime;
    /**
     * 更新人id
     */
    @Schema(title = "更新人id")
    @ExcelIgnore
    private Long lastModifiedUserId;
    /**
     * 更新人姓名
     */
    @Schema(title = "更新人姓名")
    @ExcelIgnore
    private String lastModifiedUserName;
    /**
     * 更新时间
     */
    @Schema(title = "更新时间")
    @ExcelIgnore
    private LocalDateTime lastModifiedTime;

    @Schema(title = "业务单元名称")
    @ExcelIgnore
    private String businessZoneName;

    /**
     * Has no backing field and is recomputed on every call from projectCode and contractCode.
     */
    public String getBusinessCode() {
        // isNotBlank treats null, empty and whitespace alike: a projectCode of "  " returns
        // contractCode, and when both are null the result is null.
        return StringUtils.isNotBlank(projectCode)?projectCode:contractCode;
    }

}
