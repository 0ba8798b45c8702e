/*
 * Base response object for persisted records: id, creator and last modifier with their names and
 * times, and tenant, on top of the zone fields from BaseBusinessZonePojo. Equality and hash code
 * also cover those inherited zone fields.
 */
package com.renrelin.sip.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 基础VO
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BaseVO extends BaseBusinessZonePojo {

    @Schema(title = "id")
    private Long id;

    @Schema(title = "创建用户id")
    private Long createdUserId;

    @Schema(title = "创建用户名称")
    private String createdUserName;

    @Schema(title = "创建时间")
    private LocalDateTime createdTime;

    @Schema(title = "最后修改用户id")
    private Long lastModifiedUserId;

    @Schema(title = "最后修改用户名称")
    private String lastModifiedUserName;

    @Schema(title = "最后修改时间")
    private LocalDateTime lastModifiedTime;

    @Schema(title = "租户id")
    private Long tenantId;
}
