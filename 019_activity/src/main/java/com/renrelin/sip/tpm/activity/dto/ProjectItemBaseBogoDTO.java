/*
 * Adds a list of purchase-with-gift details to the inherited range data. Equality and hashing also
 * compare the inherited fields.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 基础数据dto
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ProjectItemBaseBogoDTO extends ProjectRangeDTO {

    @Schema(title = "买赠明细")
    private List<ProjectItemBogoDTO> bogoList;

}
