/*
 * Carries the query conditions for a product-series scope lookup: a level, expense and project
 * codes, a list of allowed series, and nested child conditions, plus budget-template, bo and year
 * values. Lombok @Data generates the accessors, equals, hashCode and toString.
 */
package com.renrelin.sip.dataCenter.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
@Schema(title = "产品范围查询条件")
public class MaterialSeriesScopeFromActivityDTO implements Serializable {
    @Schema(title = "级别")
    private String level;
    @Schema(title = "费用科目编码")
    private String expenseCode;
    @Schema(title = "项目方案编码")
    private String projectCode;
    @Schema(title = "产品系列限定范围")
    private List<String> materialSeriesRange;
    @Schema(title = "级别")
    private List<MaterialSeriesScopeChildDTO> searchChild;

    /**
     * 未在swagger 定义
     */
    private String budgetTemplateCode;
    private String boCode;
    private String year;
}
