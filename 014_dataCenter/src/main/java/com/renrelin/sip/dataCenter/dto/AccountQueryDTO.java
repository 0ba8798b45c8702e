/*
 * Customer group query: the fields inherited from BaseQueryDTO plus a status filter typed as the
 * BaseStatus enum.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseQueryDTO;
import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 客户组查询DTO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "客户组查询DTO")
public class AccountQueryDTO extends BaseQueryDTO {

    @Schema(title = "状态")
    private BaseStatus status;
}
