/*
 * Looks up customer group relationships for one sold-to party code.
 */
package com.renrelin.sip.dataCenter.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 客户集团关系查询DTO
 */
@Data
@Schema(title = "客户集团关系查询DTO")
public class CustomerMappingQueryDTO {

    @Schema(title = "售达方代码")
    private String soldToCode;
}
