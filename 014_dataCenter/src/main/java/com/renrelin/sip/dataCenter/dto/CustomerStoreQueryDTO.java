/*
 * Query for the stores of one customer, identified by its sold-to code, plus the fields inherited
 * from BaseQueryDTO.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.model.BaseQueryDTO;
import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 客户门店查询DTO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "客户门店查询DTO")
public class CustomerStoreQueryDTO extends BaseQueryDTO {

    @Schema(title = "售达方代码")
    private String soldToCode;
}
