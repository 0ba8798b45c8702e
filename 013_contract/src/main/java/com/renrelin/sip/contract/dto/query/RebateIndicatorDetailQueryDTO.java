/*
 * Holds filter criteria for querying rebate indicator detail rows, on top of the shared base query
 * type; Lombok generates accessors plus equals and hashCode that also compare the inherited
 * fields.
 */
package com.renrelin.sip.contract.dto.query;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "返利指标明细查询参数")
public class RebateIndicatorDetailQueryDTO extends BaseQueryDTO {

    @Schema(title = "指标主表ID")
    private Long indicatorId;
    
    @Schema(title = "基金项目编码")
    private String fundProjectCode;

    @Schema(title = "基金项目名称")
    private String fundProjectName;

    @Schema(title = "状态（BaseStatus）")
    private BaseStatus status;

    /**
     * Marked hidden, so this SQL string is left out of the generated API schema.
     */
    @Schema(title = "业务单元查询sql", hidden = true)
    private String businessZoneIdQuerySql;
}
