/*
 * A code/name option exposed through SelectorVO as value and label, whose equality is defined by
 * code and name only.
 */
package com.renrelin.sip.closure.vo;

import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.model.SelectorVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Objects;

import lombok.Data;

@Data
public class PaymentMethodVO implements SelectorVO {

    @Schema(title = "code")
    private String code;

    @Schema(title ="name")
    private String name;

    @Schema(title ="支付方式")
    private List<CommonVO> taxRateOptions;

    /**
     * taxRateOptions is ignored here, so two options with the same code and name compare equal and
     * collapse into one entry in a HashSet.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PaymentMethodVO commonVO = (PaymentMethodVO) o;
        return Objects.equals(code, commonVO.code) && Objects.equals(name, commonVO.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, name);
    }

    public String getLabel() {
        return name;
    }

    public String getValue() {
        return code;
    }

}
