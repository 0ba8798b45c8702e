/*
 * A data row for budget control dimensions: template, owner, sales organization, distributor,
 * channel, product, subject and project codes with their names, a time-based amount list, the
 * usable budget and business zone fields. Two getters parse semicolon-joined ID strings into lists
 * of Long. The business zone accessors treat the ID list as holding a single ID and keep the
 * bitmap derived from that list.
 */
package com.renrelin.sip.tpm.budget.vo;

import com.renrelin.excel.data.ExcelRowObj;
import com.renrelin.sip.utils.BitmapUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * Lombok generates accessors and both constructors, and equals/hashCode also compare the
 * superclass fields because callSuper is true.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "预算控制维度列表数据")
@AllArgsConstructor
@NoArgsConstructor
public class BudgetControlListVO extends ExcelRowObj {

    @Schema(title = "预算模板编码")
    private String budgetTemplateCode;

    @Schema(title = "预算模板名称")
    private String budgetTemplateName;

    @Schema(title = "BudgetOwner维度")
    private String boCode;

    @Schema(title = "BudgetOwner名称")
    private String boName;

    @Schema(title = "销售组织维度")
    private String hierarchyCode;

    @Schema(title = "销售组织名称")
    private String hierarchyName;

    @Schema(title = "经销商编码")
    private String distributorCode;

    @Schema(title = "经销商名称")
    private String distributorName;

    @Schema(title = "KA系统（客户组）")
    private String accountGroupCode;

    @Schema(title = "系统名称")
    private String accountGroupName;

    @Schema(title = "供货关系")
    private String supplyType;

    @Schema(title = "供货关系")
    private String supplyTypeName;

    @Schema(title = "渠道编码")
    private String channelCode;

    @Schema(title = "渠道名称")
    private String channelName;

    @Schema(title = "产品系列维度")
    private String seriesCode;

    @Schema(title = "产品系列名称")
    private String seriesName;

    @Schema(title = "产成品编码")
    private String skuCode;

    @Schema(title = "产品名称")
    private String skuName;

    @Schema(title = "是否新品")
    private String newProduct;

    @Schema(title = "是否新品")
    private String newProductName;

    @Schema(title = "预算科目维度编码")
    private String budgetTypeCode;

    @Schema(title = "预算科目名称")
    private String budgetTypeName;

    @Schema(title = "费用科目维度编码")
    private String expenseTypeCode;

    @Schema(title = "费用科目名称")
    private String expenseTypeName;

    @Schema(title = "承诺项目编码")
    private String commitmentItemCode;

    @Schema(title = "承诺项目名称")
    private String commitmentItemName;

    @Schema(title = "项目主题维度编码")
    private String projectThemeCode;

    @Schema(title = "项目主题名称")
    private String projectThemeName;

    @Schema(title = "预算金额时间维度列表")
    private List<BudgetControlTimeTsVO> tsList;

    @Schema(title = "可用预算")
    private BigDecimal usableBudget;

    /**
     * Holds IDs joined by ';', for example "12;34", which getControlDimensionIds turns into [12,
     * 34].
     */
    @Schema(title = ";分割")
    private String controlDimensionIdList;

    @Schema(title = ";分割")
    private String allocationDimensionIdList;

    @Schema(title = "业务空间ID列表")
    private List<Long> businessZoneIdList;

    @Schema(title = "业务空间位图")
    private Long businessZoneBitmap;

    @Schema(title = "业务空间名称")
    private String businessZoneName;

    /**
     * A null or empty string gives an empty list. StringUtils.split drops empty tokens, so
     * "12;;34" still gives [12, 34]. A non-numeric token makes Long.valueOf throw
     * NumberFormatException.
     */
    public List<Long> getControlDimensionIds() {
        if (StringUtils.isEmpty(controlDimensionIdList)) {
            return Collections.emptyList();
        }
        return Arrays.stream(StringUtils.split(controlDimensionIdList, ";")).map(Long::valueOf).collect(Collectors.toList());
    }

    /**
     * Parses allocationDimensionIdList by the same rules as getControlDimensionIds.
     */
    public List<Long> getAllocationDimensionIds() {
        if (StringUtils.isEmpty(allocationDimensionIdList)) {
            return Collections.emptyList();
        }
        return Arrays.stream(StringUtils.split(allocationDimensionIdList, ";")).map(Long::valueOf).collect(Collectors.toList());
    }

    /**
     * Only the first ID counts, and a null or empty list gives null.
     */
    public Long getBusinessZoneId() {
        return businessZoneIdList == null || businessZoneIdList.isEmpty() ? null : businessZoneIdList.get(0);
    }

    /**
     * Sets the list and the bitmap together so they stay consistent. The list becomes an immutable
     * single-element list, so adding to it later throws UnsupportedOperationException.
     */
    public void setBusinessZoneId(Long businessZoneId) {
        if (businessZoneId != null) {
            businessZoneIdList = Collections.singletonList(businessZoneId);
            businessZoneBitmap = BitmapUtils.fromPositions(businessZoneIdList);
        } else {
            // A null ID clears the list and the bitmap together.
            businessZoneIdList = null;
            businessZoneBitmap = null;
        }
    }
}
