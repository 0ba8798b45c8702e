/*
 * Serializable record of one import failure, holding the spreadsheet line where it happened and
 * its message, with builder, constructors and accessors from Lombok.
 */
package com.renrelin.sip.common.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description 功能: 同步导入错误信息.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SyncImportErrorResp implements Serializable {
    /**
     * Fixed version checked when a serialized instance is read back.
     */
    private static final long serialVersionUID = 1L;

    @Schema(title = "行数")
    private Integer excelLineNumber;
    @Schema(title = "错误信息")
    private String errorMsg;
}
