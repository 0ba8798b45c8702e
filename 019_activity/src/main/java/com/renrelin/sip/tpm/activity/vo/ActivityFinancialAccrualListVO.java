/*
 * Carries one accrual record for API responses and EasyExcel export. @ExcelProperty indexes fix
 * the sheet columns 0 to 10, while @ExcelIgnore fields (id, codes, actual amounts, operation type,
 * creation time) appear only in the API shape. Lombok generates the accessors, toString and
 * equals/hashCode. The hand-written getCustomerName replaces the generated getter, so the exported
 * customer column is built from the account group, sold-to and vendor names, not from the
 * customerName field.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@Schema(title = "承付金额")
public class ActivityFinancialAccrualListVO {

    @Schema(title = "id")
    @ExcelIgnore
    private Long id;
    @ExcelProperty(index = 0,value = "活动单号")
    @Schema(title = "活动单号")
    private String activityCode;
    @ExcelProperty(index = 1,value = "明细行号")
    @Schema(title = "明细行号")
    private String activityItemCode;

    @ExcelProperty(index = 2,value = "活动月份")
    @Schema(title = "费用年月")
    private Integer expenseYearMonth;

    @ExcelProperty(index = 3,value = "财务月份")
    @Schema(title = "财务年月")
    private Integer financialYearMonth;

    @Schema(title = "费用科目")
    @ExcelIgnore
    private String expenseTypeCode;

    /**
     * Only the name is exported, as column 4; the matching code field is ignored by the export.
     */
    @Schema(title = "费用科目名称")
    @ExcelProperty(index = 4,value = "方案类型")
    private String expenseTypeName;

    @Schema(title = "售达方code")
    @ExcelIgnore
    private String soldToCode;

    @Schema(title = "售达方名称")
    @ExcelIgnore
    private String soldToName;

    @Schema(title = "客户")
    @ExcelProperty(index = 5,value = "客户")
    private String customerName;

    @Schema(title = "客户组code")
    @ExcelIgnore
    private String accountGroupCode;

    @Schema(title = "客户组名称")
    @ExcelIgnore
    private String accountGroupName;

    @Schema(title = "供应商code")
    @ExcelIgnore
    private String vendorCode;

    @ExcelIgnore
    @Schema(title = "供应商名称")
    private String vendorName;

    @Schema(title = "计提金额(含税)")
    @ExcelProperty(index = 7,value = "计提金额(含税)")
    private BigDecimal planTsWithTax;

    @Schema(title = "计提金额(未税)")
    @ExcelProperty(index = 8,value = "计提金额(未税)")
    private BigDecimal planTsWithoutTax;

    @ExcelIgnore
    private BigDecimal actualTsWithTax;

    @ExcelIgnore
    private BigDecimal actualTsWithoutTax;

    /**
     * Exported as column 6, between the customer column and the two accrual amounts, so its sheet
     * position differs from its place in the class.
     */
    @Schema(title = "实际销量")
    @ExcelProperty(index = 6,value = "实际销额")
    private BigDecimal baseGs;

    @ExcelProperty(index = 9,value = "计提类型")
    @Schema(title = "计提类型  【initial、reverse、trueUp，release】")
    private String accrualType;

    @ExcelIgnore
    @Schema(title = "操作类型  【新增，修改，月结，结案释放，关闭释放】")
    private String operationType;

    @ExcelProperty(index = 10, value = "计提时间")
    @Schema(title = "计提时间")
    private LocalDate createdDate;

    /**
     * Excluded from export; the sheet's time column comes from createdDate instead.
     */
    @ExcelIgnore
    private LocalDateTime createdTime;

    // Joins the non-blank account group, sold-to and vendor names
    public String getCustomerName(){
        // Arrays.asList accepts null entries, so a missing name reaches the filter rather than
        // failing here.
        List<String> nameList = Arrays.asList(accountGroupName,soldToName,vendorName);
        // isNotBlank drops null, empty and whitespace-only names: group "A", sold-to null and
        // vendor "V" give "A,V", and three blank names give an empty string.
        return  nameList.stream().filter(StringUtils::isNotBlank).collect(Collectors.joining(","));
    }

}
