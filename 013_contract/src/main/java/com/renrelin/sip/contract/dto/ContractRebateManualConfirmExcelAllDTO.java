/*
 * Extends the manual-confirmation Excel row with submitter and submission-time columns, both kept
 * as plain strings. Because equals/hashCode call the parent's, the inherited columns also count
 * toward equality.
 */
package com.renrelin.sip.contract.dto;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(title = "返利人工确认Dto")
public class ContractRebateManualConfirmExcelAllDTO extends ContractRebateManualConfirmExcelDTO {

    /**
     * A fixed index pins this field to column 12 when the sheet is read or written.
     */
    @ExcelProperty(value = "提交人", index = 12)
    @Schema(title = "提交时间")
    private String commitUser;

    @ExcelProperty(value = "提交时间", index = 13)
    @Schema(title = "提交人")
    private String commitDate;

}
