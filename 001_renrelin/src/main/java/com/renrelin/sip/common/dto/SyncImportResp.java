/*
 * Serializable summary of a synchronous import, with success and failure counts plus the per-line
 * errors, built through Lombok's builder or constructors.
 */
package com.renrelin.sip.common.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description 功能: 导入同步返回值及错误信息
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SyncImportResp implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These counts start at 0 when the no-args constructor is used.
     */
    @Schema(title = "成功数量")
    private Integer successNum=0;
    @Schema(title = "失败数量")
    private Integer failNum=0;
    /**
     * One entry per failed line. It has no default, so it stays null until set.
     */
    @Schema(title = "失败信息")
    private List<SyncImportErrorResp> errorList;
}
