/*
 * Groups attachment ids under a single attachment type code; Lombok @Data supplies getters,
 * setters, equals, hashCode and toString.
 */
package com.renrelin.sip.closure.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
public class ActivityClosureMaterialsDataSaveDTO {
    @Schema(title = "附件类型编码")
    private String fileTypeCode;
    @Schema(title = "附件id")
    private List<Long> fileIds;
}
