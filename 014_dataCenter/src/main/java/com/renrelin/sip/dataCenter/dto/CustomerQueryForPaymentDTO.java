/*
 * Filters customers for write-off by sold-to type and a BaseStatus value, on top of the fields
 * inherited from BaseQueryDTO.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseQueryDTO;
import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 核销客户查询DTO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "核销客户查询DTO")
public class CustomerQueryForPaymentDTO extends BaseQueryDTO {

    @Schema(title = "售达方类型")
    private String soldToType;

    @Schema(title = "状态")
    private BaseStatus status;
}
