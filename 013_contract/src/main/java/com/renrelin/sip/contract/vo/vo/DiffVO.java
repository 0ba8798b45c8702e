/*
 * Pairs the old and new ids of two contracts under comparison.
 */
package com.renrelin.sip.contract.vo.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Schema(title = "合同对比vo")
@NoArgsConstructor
@AllArgsConstructor
public class DiffVO {
    @Schema(title = "id")
    private Long oldId;
    @Schema(title = "id")
    private Long newId;

    /**
     * Equality and hash use both ids, so two pairs match only when old and new id each match,
     * nulls included; an instance of a subclass never equals a DiffVO.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            DiffVO diffVO = (DiffVO) o;
            return Objects.equals(oldId, diffVO.oldId) && Objects.equals(newId, diffVO.newId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(oldId, newId);
    }
}
