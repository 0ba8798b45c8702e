/*
 * Describes one product range entry: a code and name, its range type, and whether it is selected
 * or eliminated. Null fields are left out of JSON, and equality covers all four fields.
 */
package com.renrelin.sip.contract.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@AllArgsConstructor
@NoArgsConstructor
public class ContractTermRangeDTO {

    @Schema(title = "code")
    private String code;

    @Schema(title = "name")
    private String name;

    @Schema(title = "materialRangeType字典:material_range_type")
    private String materialRangeType;

    @Schema(title = "选中 ,剔除 字典:select_or_eliminate")
    private String selectOrEliminate;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ContractTermRangeDTO contractTermRangeDTO = (ContractTermRangeDTO) o;
        // Two entries with the same code but a different selectOrEliminate are unequal, so a
        // selected copy and an eliminated copy of one product both stay in a set.
        return Objects.equals(code, contractTermRangeDTO.code) &&
                Objects.equals(name, contractTermRangeDTO.name) &&
                Objects.equals(materialRangeType, contractTermRangeDTO.materialRangeType) &&
                Objects.equals(selectOrEliminate, contractTermRangeDTO.selectOrEliminate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, name, materialRangeType, selectOrEliminate);
    }
}
