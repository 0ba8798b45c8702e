/*
 * Pairs organization hierarchy codes with a level; Lombok adds a no-arg constructor and an
 * all-args one taking codes, then level.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Schema(title = "编辑活动参数")
@AllArgsConstructor
@NoArgsConstructor
public class SelectHierarchyDTO {

    @Schema(title = "组织codes")
    private List<String> hierarchyCodes;

    @Schema(title = "层级")
    private Integer level;
}
