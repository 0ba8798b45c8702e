/*
 * Holds the filter criteria for a budget history query as a Lombok data class on top of the shared
 * query base type; most dimensions are lists of codes, while year, template, supply type,
 * new-product flag, month bounds, type and status are single strings.
 */
package com.renrelin.sip.tpm.budget.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "预算历史记录查询")
public class AvailableTsHisDTO extends BaseQueryDTO {
    @Schema(title = "年份")
    private String year;

    @Schema(title = "预算模板")
    private String budgetTemplate;

    @Schema(title = "月份")
    private List<String> monthList;

    @Schema(title = "BudgetOwner维度")
    private List<String> boCode;

    @Schema(title = "销售组织维度")
    private List<String> hierarchyCode;

    @Schema(title = "经销商编码")
    private List<String> distributorCode;

    @Schema(title = "KA系统（客户组）")
    private List<String> accountGroupCode;

    @Schema(title = "供货关系")
    private String supplyType;

    @Schema(title = "渠道编码")
    private List<String> channelCode;

    @Schema(title = "产品系列维度")
    private List<String> seriesCode;

    @Schema(title = "产成品编码")
    private List<String> skuCode;

    @Schema(title = "是否新品")
    private String newProduct;

    @Schema(title = "预算科目维度编码")
    private List<String> budgetTypeCode;

    @Schema(title = "费用科目维度编码")
    private List<String> expenseTypeCode;

    @Schema(title = "项目主题")
    private List<String> projectThemeCode;

    /**
     * The start and end months are separate strings kept beside monthList, and nothing in this
     * class ties the three together or checks their order.
     */
    @Schema(title = "开始月份")
    private String startMonth;

    @Schema(title = "结束月份")
    private String endMonth;

    /**
     * Both SQL string fields are plain data with no annotations, and this class neither builds nor
     * checks their contents.
     */
    private String authSql;
    private String inAuthSql;

    @Schema(title = "类型")
    private String businessType;

    private String status;
}
