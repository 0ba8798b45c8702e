/*
 * Paged query of project execution results, with an optional PO or GR type for PRPO projects.
 */
package com.renrelin.sip.tpm.activity.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 方案执行结果分页查询
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "方案执行结果分页查询")
public class ProjectResultQuery extends BaseQueryDTO {

    @Schema(title = "方案编码")
    private String projectCode;

    /**
     * PRPO 方案：PO 或 GR
     */
    @Schema(title = "执行结果类型 PO/GR")
    private String type;
}
