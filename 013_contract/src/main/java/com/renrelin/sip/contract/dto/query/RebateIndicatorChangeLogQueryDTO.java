/*
 * Filters rebate indicator change records by the indicator's primary key, a version number and a
 * change type, on top of BaseQueryDTO. A business zone query-SQL field is hidden from the
 * generated docs.
 */
package com.renrelin.sip.contract.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 返利指标变更记录查询参数
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "返利指标变更记录查询参数")
public class RebateIndicatorChangeLogQueryDTO extends BaseQueryDTO {

    @Schema(title = "指标主表ID")
    private Long indicatorId;

    @Schema(title = "版本号")
    private Integer versionNo;

    @Schema(title = "变更类型")
    private String changeType;

    @Schema(title = "业务单元查询sql", hidden = true)
    private String businessZoneIdQuerySql;
}
