/*
 * POSM query with the inherited BaseQueryDTO fields plus a status filter, held as a plain String
 * rather than the BaseStatus enum that other queries use.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.model.BaseQueryDTO;
import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * POSM查询DTO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "POSM查询DTO")
public class PosmQueryDTO extends BaseQueryDTO {

    @Schema(title = "状态")
    private String status;
}
