/*
 * Carries one row of a special budget allocation: a dimension combination inherited from
 * DimensionWithoutTimeDTO, plus control and allocation dimension ids, a time slot, an amount and a
 * row number. equals and hashCode identify a row by its two dimension ids, row number and time
 * slot. Rows sort by row number and then by time slot, so a sorted collection keeps the time slots
 * of one row together.
 */
package com.renrelin.sip.tpm.activity.dto;

import cn.afterturn.easypoi.excel.annotation.Excel;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.regex.Pattern;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * 专项预算
 */
@Data
@Schema(title = "专项预算")
public class ProjectSpecialFundDTO extends DimensionWithoutTimeDTO implements Comparable {
    @Schema(title = "id")
    private Long id;

    /**
     * 控制维度
     */
    @Schema(title = "控制维度id")
    private Long controlDimensionId;

    @Schema(title = "分配维度id")
    private Long allocationDimensionId;

    /**
     * 时间控制维度
     */
    @Schema(title = "时间控制维度")
    private String allocationTime;

    /**
     * 时间控制维度名称
     */
    @Schema(title = "时间控制维度")
    private String allocationTimeName;

    /**
     * Amount read from the Excel column 分配金额 on import.
     */
    @Schema(title = "投资金额")
    @Excel(name = "分配金额",isImportField = "true")
    private BigDecimal ts;

    @Schema(title = "行号")
    @NotNull(message = "行号不能为空")
    private Integer index;

    @Schema(title = "是否展示***")
    private Boolean isDisplay = false;

    /**
     * 业务空间 名称
     */
    @Schema(title = "业务空间名称")
    private String businessZoneName;

    /**
     * 拼接各维度名称，作为预算控制分配的行标识
     */
    public String getBudgetControl() {
        // Joins the dimension names with no separator to build a row label; a null name adds the
        // text null.
        StringBuilder sb = new StringBuilder();
        sb.append(getBudgetTemplateName());
        sb.append(getBoName());
        sb.append(getHierarchyName());
        sb.append(getDistributorName());
        sb.append(getAccountGroupName());
        sb.append(getSupplyTypeName());

        sb.append(getChannelName());
        sb.append(getSeriesName());
        sb.append(getSkuName());
        sb.append(getNewProductName());

        sb.append(getBudgetTypeName());
        sb.append(getExpenseTypeName());
        sb.append(getProjectThemeName());
        sb.append(getBusinessZoneName());

        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Amounts, names and the display flag are ignored, so two rows with the same ids, row
        // number and time slot are equal even if their amounts differ.
        if (!(o instanceof ProjectSpecialFundDTO that)) return false;
        return Objects.equals(getControlDimensionId(), that.getControlDimensionId())
                && Objects.equals(getAllocationDimensionId(), that.getAllocationDimensionId())
                && Objects.equals(getIndex(), that.getIndex())
                && StringUtils.equals(getAllocationTime(), that.getAllocationTime());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getControlDimensionId(), getAllocationDimensionId(), getIndex(),getAllocationTime());
    }

    @Override
    public int compareTo(Object o2) {
        Object o1=this;
        if(o2 instanceof ProjectSpecialFundDTO){
            ProjectSpecialFundDTO entity1 = (ProjectSpecialFundDTO) o1;
            ProjectSpecialFundDTO entity2 =(ProjectSpecialFundDTO) o2;
            // When row numbers are equal the time slot decides. If both values are digits only
            // they compare as numbers, so 9 sorts before 10; otherwise they compare as strings,
            // where 10 sorts before 9.
            if (entity1.getIndex().compareTo(entity2.getIndex()) == 0){
                Pattern pattern = Pattern.compile("^[0-9]+$");
                if(pattern.matcher(entity1.getAllocationTime()).matches()
                        && pattern.matcher(entity2.getAllocationTime()).matches()){
                    return Integer.parseInt(entity1.getAllocationTime())-Integer.parseInt(entity2.getAllocationTime());
                }
                return entity1.getAllocationTime().compareTo(entity2.getAllocationTime());
            }
            return entity1.getIndex().compareTo(entity2.getIndex());
        }
        // An argument that is not a ProjectSpecialFundDTO counts as equal to this row.
        return 0;
    }
}
