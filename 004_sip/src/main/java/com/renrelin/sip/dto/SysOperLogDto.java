/*
 * Query filter for operation logs that adds optional start and end dates to the paging fields
 * inherited from BaseQueryDTO. Equality and hashing include the inherited fields.
 */
package com.renrelin.sip.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 操作日志查询条件
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "操作日志查询")
public class SysOperLogDto extends BaseQueryDTO {

    @Schema(title = "开始日期")
    private LocalDate startDate;

    @Schema(title = "结束日期")
    private LocalDate endDate;
}
