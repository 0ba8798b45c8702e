/*
 * Pairs a manual-confirmation model, given by code and name, with its list of rebate indicators.
 * Through SelectorVO it serves as a selector option, with the name as the label and the code as
 * the value.
 */
package com.renrelin.sip.contract.vo.vo;

import com.renrelin.sip.model.SelectorVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description 返利模版与指标关系表
 */

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RebateIndicatorsAndModelVO implements SelectorVO {

    @Schema(title = "人工确认模型")
    private String rebateManualConfirmModelCode;

    @Schema(title = "人工确认模型名称")
    private String rebateManualConfirmModelName;

    @Schema(title = "指标列表")
    private List<RebateIndicatorsVO> rebateIndicatorsList;

    /**
     * Lombok's Data keeps this hand-written equals and hashCode rather than generating its own.
     * Identity therefore rests only on the model code and name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RebateIndicatorsAndModelVO vo = (RebateIndicatorsAndModelVO) o;
        // rebateIndicatorsList is left out of the comparison. Two instances for the same model
        // with different indicator lists count as equal, so a HashSet keeps only one of them.
        return Objects.equals(rebateManualConfirmModelCode, vo.rebateManualConfirmModelCode) && Objects.equals(rebateManualConfirmModelName, vo.rebateManualConfirmModelName);
    }

    @Override
    public int hashCode() {
        // The hash uses the same two fields as equals, which keeps the equals/hashCode contract
        // for hash-based collections.
        return Objects.hash(rebateManualConfirmModelCode, rebateManualConfirmModelName);
    }

    @Override
    public String getLabel() {
        return rebateManualConfirmModelName;
    }

    @Override
    public String getValue() {
        return rebateManualConfirmModelCode;
    }
}
