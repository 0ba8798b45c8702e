/*
 * Product series query by one code, a list of codes, or a level.
 */
package com.renrelin.sip.dataCenter.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 产品系列查询DTO
 */
@Data
@NoArgsConstructor
@Schema(title = "产品系列查询DTO")
public class SeriesQueryDTO {

    @Schema(title = "系列编码")
    private String code;

    @Schema(title = "系列编码列表")
    private List<String> codeList;

    @Schema(title = "层级")
    private Integer level;

    /**
     * Fills only codeList, so code and level stay null; the Lombok no-argument constructor is
     * still available.
     */
    public SeriesQueryDTO(List<String> codeList) {
        this.codeList = codeList;
    }
}
