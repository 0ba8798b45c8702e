/*
 * Holds a spreadsheet row's index and compares rows by it, treating two null indexes as equal.
 */
package com.renrelin.sip.tpm.budget.domain.importTs.importData;

import java.util.Objects;

import lombok.Data;

@Data
public abstract class  ExcelRowDTO {
    private Integer rowIndex;

    public Boolean isSameRow(ExcelRowDTO newRow) {
        return Objects.equals(this.rowIndex, newRow.rowIndex);
    }
}
