/*
 * Holds one change-log entry for a rebate indicator: the indicator's id, the version after the
 * change, and the states before and after the change as JSON text. Equality also covers the
 * inherited BaseBusinessZonePojo fields.
 */
package com.renrelin.sip.contract.dto;

import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 返利指标变更日志DTO
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Schema(title = "返利指标变更日志保存DTO")
public class RebateIndicatorChangeLogDTO extends BaseBusinessZonePojo {

    @Schema(title = "主键id，更新时必填")
    private Long id;

    @Schema(title = "指标主表ID")
    private Long indicatorId;

    @Schema(title = "变更后版本号")
    private Integer versionNo;

    /**
     * This is a plain string, so values other than add and update are not rejected here.
     */
    @Schema(title = "变更类型（add-新增、update-修改）")
    private String changeType;

    @Schema(title = "变更前json")
    private String beforeJson;

    @Schema(title = "变更后json")
    private String afterJson;

    @Schema(title = "变更说明")
    private String changeRemark;

    @Schema(title = "json扩展字段")
    private String extraJson;
}
