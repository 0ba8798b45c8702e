/*
 * Pairs an old and a new record id for a contract comparison, and equality and hashing use both
 * ids so each pair can act as a set or map key.
 */
package com.renrelin.sip.contract.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 合同对比vo
 */
@Data
@Schema(title = "合同对比vo")
@NoArgsConstructor
@AllArgsConstructor
public class DiffVO {
    @Schema(title = "id")
    private Long oldId;

    @Schema(title = "id")
    private Long newId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match means a subclass instance never equals a DiffVO, and Objects.equals
        // lets two null ids in the same slot compare equal.
        if (o == null || getClass() != o.getClass()) return false;
        DiffVO diffVO = (DiffVO) o;
        return Objects.equals(oldId, diffVO.oldId) &&
                Objects.equals(newId, diffVO.newId);
    }

    @Override
    public int hashCode() {
        // Matches equals and depends on order: (1, 2) hashes to 31*(31+1)+2 = 994, while (2, 1)
        // gives 31*(31+2)+1 = 1024.
        return Objects.hash(oldId, newId);
    }
}
