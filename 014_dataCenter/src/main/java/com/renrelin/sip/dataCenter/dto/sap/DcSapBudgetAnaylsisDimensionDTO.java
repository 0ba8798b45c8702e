/*
 * Carries one budget analysis dimension record: id, code, name and four dimension values, plus
 * whatever query fields BaseQueryDTO supplies. Because callSuper is true, equals and hashCode
 * include those inherited fields.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title="预算分析维度DTO")
public class DcSapBudgetAnaylsisDimensionDTO extends BaseQueryDTO implements Serializable {

    @Schema(title="主键")
    private Long id;

    @Schema(title="预算分析维度编码")
    private String budgetAnaylsisDimensionCode;

    @Schema(title="预算分析维度名称")
    private String budgetAnaylsisDimensionName;

    /**
     * The four numbered dimensions are independent strings; nothing here ties them to the code or
     * the name.
     */
    @Schema(title="预算分析维度1")
    private String budgetAnaylsisDimension1;

    @Schema(title="预算分析维度2")
    private String budgetAnaylsisDimension2;

    @Schema(title="预算分析维度3")
    private String budgetAnaylsisDimension3;

    @Schema(title="预算分析维度4")
    private String budgetAnaylsisDimension4;
}
