/*
 * Records one change to a rebate indicator: the indicator id, the version number after the change,
 * the change type, the content before and after as JSON text, a remark and extra JSON.
 */
package com.renrelin.sip.contract.vo;

import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @Description 返利指标变更记录VO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "返利指标变更记录VO")
public class RebateIndicatorChangeLogVO extends BaseVO {

    @Schema(title = "指标主表ID")
    private Long indicatorId;

    @Schema(title = "变更后版本号")
    private Integer versionNo;

    @Schema(title = "变更类型")
    private String changeType;

    /**
     * Kept as raw JSON strings; nothing here parses or checks them.
     */
    @Schema(title = "变更前内容json")
    private String beforeJson;

    @Schema(title = "变更后内容json")
    private String afterJson;

    @Schema(title = "变更说明")
    private String changeRemark;

    @Schema(title = "扩展json")
    private String extraJson;
}
