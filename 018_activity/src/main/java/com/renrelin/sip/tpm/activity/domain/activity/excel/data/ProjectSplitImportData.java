/*
 * Holds one imported spreadsheet row that splits a plan amount by month, and keeps validation
 * results in the inherited message list.
 */
package com.renrelin.sip.tpm.activity.domain.activity.excel.data;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class ProjectSplitImportData extends ExcelMessageObj {

    @Schema(title = "明细行号")
    private Integer detailIndex;

    @Schema(title = "方案开始时间")
    private String projectStartDate;

    @Schema(title = "方案结束时间")
    private String projectEndDate;

    @Schema(title = "方案类型")
    private String expenseTypeName;

    @Schema(title = "组织层级")
    private String hierarchy;

    @Schema(title = "产品范围类型")
    private String materialTagType;

    @Schema(title = "范围编码(名称)（多个用,分割）")
    private String materialRange;

    @Schema(title = "月份")
    private Integer month;

    @Schema(title = "金额")
    private BigDecimal amount;

    /**
     * 获取主维度
     * @return 主维度
     */
    public String getMainDimension() {
        // Joins detail index, hierarchy, tag type and range with no separator, and any null part
        // becomes "null"; for example, index 3 with "H", "T" and "R" gives "3HTR".
        return detailIndex + hierarchy + materialTagType + materialRange;
    }

}
