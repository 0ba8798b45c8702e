/*
 * Request body carrying a list of template codes to look up or export.
 */
package com.renrelin.sip.common.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
public class ExcelTemplateDTO {
    @Schema(title = "模板编码Codes")
    private List<String> templateCodes;
}
