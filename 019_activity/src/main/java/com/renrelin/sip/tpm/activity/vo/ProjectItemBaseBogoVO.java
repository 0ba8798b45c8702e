package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.tpm.activity.dto.ProjectRangeDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 项目行规则信息
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ProjectItemBaseBogoVO extends ProjectRangeDTO {

    /**
     * 买赠明细列表
     */
    @Schema(title = "买赠明细")
    private List<ProjectItemBogoVO> bogoList;

}
