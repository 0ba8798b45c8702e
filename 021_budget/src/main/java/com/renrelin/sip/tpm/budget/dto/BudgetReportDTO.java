/*
 * Holds the filters and paging for a budget usage report query, and takes its paging values from
 * BaseQueryDTO, which getOffset reads. Most dimensions are lists so that one query can match
 * several codes, while version, year, template, supply type and the new-product flag each take a
 * single value.
 */
package com.renrelin.sip.tpm.budget.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "预算使用报表查询")
@AllArgsConstructor
@NoArgsConstructor
public class BudgetReportDTO extends BaseQueryDTO {

    @Schema(title = "版本")
    private String version;
    @Schema(title = "预算年")
    private String budgetYear;
    @Schema(title = "菜单code")
    private String functionCode;
    @Schema(title = "预算模板")
    private String budgetTemplateCode;
    @Schema(title = "组织")
    private List<String> hierarchyCode;
    @Schema(title = "时间")
    private List<String> time;
    @Schema(title = "BO")
    private List<String> boCode;
    @Schema(title = "经销商")
    private List<String> distributorCode;
    @Schema(title = "KA系统")
    private List<String> accountGroupCode;
    @Schema(title = "供货类型")
    private String supplyType;
    @Schema(title = "渠道")
    private List<String> channelCode;
    @Schema(title = "产品系列")
    private List<String> seriesCode;
    @Schema(title = "SKU")
    private List<String> skuCode;
    @Schema(title = "是否新品")
    private String newProduct;
    @Schema(title = "预算科目")
    private List<String> budgetTypeCode;
    @Schema(title = "费用科目")
    private List<String> expenseTypeCode;
    @Schema(title = "调出项目主题")
    private List<String> projectThemeCode;
    /**
     * Per its title, the tax flag is a string holding "0" or "1". Like realPageSize, it is hidden
     * from the generated API schema.
     */
    @Schema(title = "预算是否含税(0:不含税, 1:含税)",hidden = true)
    private String isWithTax;
    @Schema(title = "真实页码",hidden = true)
    private Integer realPageSize;


    /** 预算权限过滤SQL */
    private String authSql;

    /**
     * 获取偏移量
     */
    public Integer getOffset() {
        // Multiplies page size by the current page value with no adjustment, so pageSize 20 and
        // current 3 give 60.
        return this.getPageSize() * this.getCurrent();
    }

}
