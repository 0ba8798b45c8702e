/*
 * Adds a list of error messages to an imported spreadsheet row; the list starts empty, so messages
 * can be appended without a null check.
 */
package com.renrelin.sip.tpm.activity.domain.activity.excel.data;

import com.renrelin.excel.data.ExcelRowObj;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ExcelMessageObj extends ExcelRowObj {

    @Schema(title = "异常信息")
    private List<String> messageList = new ArrayList<>();

}
