/*
 * Persistent budget-control row for table budget_dimensions_control: a budget year plus fourteen
 * dimensions, each stored as a code with a matching display name. Both constructors fill only the
 * codes, so the names are set afterwards through Lombok setters. Identity (equals, hashCode) and
 * getKey are built from codes alone, while getControlNameKey builds readable text from the names.
 * toVO copies the current state into a view object.
 */
package com.renrelin.sip.tpm.budget.domain.dimension.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.tpm.budget.dto.DimensionDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionsControlVO;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.beans.BeanUtils;

/**
 * Lombok adds accessors, but because equals and hashCode are written by hand below, it does not
 * generate its own versions of them.
 */
@Data
@TableName("budget_dimensions_control")
@NoArgsConstructor
public class BudgetDimensionsControl extends BaseEntity {

    // 预算年度
    private String budgetYear;
    // 预算时间
    private String time;
    /**
     * Name fields are left null by both constructors; in this class they feed only
     * getControlNameKey and toVO.
     */
    private String timeName;
    // 预算模板
    private String budgetTemplateCode;
    private String budgetTemplateName;
    // 事业部
    private String boCode;
    private String boName;
    // 组织维度
    private String hierarchyCode;
    private String hierarchyName;
    // 经销商
    private String distributorCode;
    private String distributorName;
    // 客户分组
    private String accountGroupCode;
    private String accountGroupName;
    // 供货方式
    private String supplyType;
    private String supplyTypeName;
    // 渠道
    private String channelCode;
    private String channelName;
    // 产品系列
    private String seriesCode;
    private String seriesName;
    // 产品
    private String skuCode;
    private String skuName;
    // 是否是新品
    private String newProduct;
    private String newProductName;
    // 预算划分方式
    private String budgetTypeCode;
    private String budgetTypeName;
    // 费用类型
    private String expenseTypeCode;
    private String expenseTypeName;
    // 主题项目分类
    private String projectThemeCode;
    private String projectThemeName;

    /**
     * Sets every dimension code and the inherited business zone; all name fields stay null until
     * set separately.
     */
    public BudgetDimensionsControl(String budgetYear, String time, String budgetTemplateCode, String boCode, String hierarchyCode, String distributorCode, String accountGroupCode, String supplyType, String channelCode, String seriesCode, String skuCode, String newProduct, String budgetTypeCode, String expenseTypeCode, String projectThemeCode, Long businessZoneId) {
        this.budgetYear = budgetYear;
        this.time = time;
        this.budgetTemplateCode = budgetTemplateCode;
        this.boCode = boCode;
        this.hierarchyCode = hierarchyCode;
        this.distributorCode = distributorCode;
        this.accountGroupCode = accountGroupCode;
        this.supplyType = supplyType;
        this.channelCode = channelCode;
        this.seriesCode = seriesCode;
        this.skuCode = skuCode;
        this.newProduct = newProduct;
        this.budgetTypeCode = budgetTypeCode;
        this.expenseTypeCode = expenseTypeCode;
        this.projectThemeCode = projectThemeCode;
        this.setBusinessZoneId(businessZoneId);
    }

    /**
     * Copies the same codes as the other constructor but not a business zone, so that inherited
     * field keeps whatever BaseEntity gives it. A null DTO throws NullPointerException on the
     * first getter.
     */
    public BudgetDimensionsControl(DimensionDTO dimensionDTO) {
        this.budgetYear = dimensionDTO.getBudgetYear();
        this.time = dimensionDTO.getTime();
        this.budgetTemplateCode = dimensionDTO.getBudgetTemplateCode();
        this.boCode = dimensionDTO.getBoCode();
        this.hierarchyCode = dimensionDTO.getHierarchyCode();
        this.distributorCode = dimensionDTO.getDistributorCode();
        this.accountGroupCode = dimensionDTO.getAccountGroupCode();
        this.supplyType = dimensionDTO.getSupplyType();
        this.channelCode = dimensionDTO.getChannelCode();
        this.seriesCode = dimensionDTO.getSeriesCode();
        this.skuCode = dimensionDTO.getSkuCode();
        this.newProduct = dimensionDTO.getNewProduct();
        this.budgetTypeCode = dimensionDTO.getBudgetTypeCode();
        this.expenseTypeCode = dimensionDTO.getExpenseTypeCode();
        this.projectThemeCode = dimensionDTO.getProjectThemeCode();
    }

    /**
     * Joins the codes with no separator and leaves out budgetYear, so two rows differing only in
     * year give the same key. A null code is appended as the text "null"; for example, time "Q1",
     * template "T" and all else null gives "Q1T" followed by twelve "null".
     */
    public String getKey() {
        return getTime() + getBudgetTemplateCode() + getBoCode() + getHierarchyCode() + getDistributorCode() + getAccountGroupCode() + getSupplyType() + getChannelCode() + getSeriesCode() + getSkuCode() + getNewProduct() + getBudgetTypeCode() + getExpenseTypeCode() + getProjectThemeCode();
    }

    /**
     * 获取预算控制各维度名称，跳过空值后以"-"连接
     */
    public String getControlNameKey() {
        // The list order fixes the order of segments in the result, from time through project
        // theme.
        List<String> nameList = Arrays.asList(getTimeName(), getBudgetTemplateName(), getBoName(), getHierarchyName(), getDistributorName(), getAccountGroupName(),
                getSupplyTypeName(),getChannelName(), getSeriesName(), getSkuName(), getNewProductName(), getBudgetTypeName(), getExpenseTypeName(), getProjectThemeName());
        // Null names are dropped before joining; timeName "Q1", boName "East" and all others null
        // give "Q1-East". If every name is null, the result is an empty string.
        return nameList.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.joining("-"));
    }

    /**
     * 维度拆分比较维度值是否相等
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The getClass check means a subclass instance is never equal to this class.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BudgetDimensionsControl that = (BudgetDimensionsControl) obj;
        // Equality compares budgetYear plus the fourteen codes only; names, id and other
        // BaseEntity fields are ignored, so rows with the same dimensions but different names
        // count as equal.
        return Objects.equals(this.getBudgetYear(), that.getBudgetYear()) &&
                Objects.equals(this.getTime(), that.getTime()) &&
                Objects.equals(this.getBudgetTemplateCode(), that.getBudgetTemplateCode()) &&
                Objects.equals(this.getBoCode(), that.getBoCode()) &&
                Objects.equals(this.getHierarchyCode(), that.getHierarchyCode()) &&
                Objects.equals(this.getDistributorCode(), that.getDistributorCode()) &&
                Objects.equals(this.getAccountGroupCode(), that.getAccountGroupCode()) &&
                Objects.equals(this.getSupplyType(), that.getSupplyType()) &&
                Objects.equals(this.getChannelCode(), that.getChannelCode()) &&
                Objects.equals(this.getSeriesCode(), that.getSeriesCode()) &&
                Objects.equals(this.getSkuCode(), that.getSkuCode()) &&
                Objects.equals(this.getNewProduct(), that.getNewProduct()) &&
                Objects.equals(this.getBudgetTypeCode(), that.getBudgetTypeCode()) &&
                Objects.equals(this.getExpenseTypeCode(), that.getExpenseTypeCode()) &&
                Objects.equals(this.getProjectThemeCode(), that.getProjectThemeCode());
    }

    /**
     * Hashes exactly the fields equals compares, so equal objects collapse together in hash-based
     * sets and maps.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getBudgetYear(), getTime(), getBudgetTemplateCode(), getBoCode(), getHierarchyCode(), getDistributorCode(), getAccountGroupCode(), getSupplyType(),
                getChannelCode(), getSeriesCode(), getSkuCode(), getNewProduct(), getBudgetTypeCode(), getExpenseTypeCode(), getProjectThemeCode());
    }

    public BudgetDimensionsControlVO toVO() {
        BudgetDimensionsControlVO budgetDimensionsControlVO = new BudgetDimensionsControlVO();
        // Spring copies each property whose name and type match a writable property on the VO;
        // properties the VO lacks are skipped.
        BeanUtils.copyProperties(this, budgetDimensionsControlVO);
        return budgetDimensionsControlVO;
    }
}
