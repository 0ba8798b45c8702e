/*
 * Selector option that pairs a manual-confirmation model with its list of indicators: getValue
 * returns the model code and getLabel returns the model name.
 */
package com.renrelin.sip.contract.vo;

import com.renrelin.sip.model.SelectorVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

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
     * These hand-written equals and hashCode replace the Lombok ones and compare only the model
     * code and name. Two objects with different indicator lists therefore count as equal and
     * collapse into one in a Set or in distinct().
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RebateIndicatorsAndModelVO vo = (RebateIndicatorsAndModelVO) o;
        return Objects.equals(rebateManualConfirmModelCode, vo.rebateManualConfirmModelCode) &&
                Objects.equals(rebateManualConfirmModelName, vo.rebateManualConfirmModelName);
    }

    @Override
    public int hashCode() {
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
