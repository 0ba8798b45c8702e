/*
 * Adds readable names for the bought and gifted materials to the inherited buy-and-gift line data.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.tpm.activity.dto.ProjectItemBogoDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 项目行买赠信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ProjectItemBogoVO extends ProjectItemBogoDTO {

    /**
     * Display name of the material the customer buys.
     */
    @Schema(title = "买品信息")
    private String buyMaterialName;

    /**
     * Display name of the material given free.
     */
    @Schema(title = "赠品信息")
    private String giveMaterialName;

}
