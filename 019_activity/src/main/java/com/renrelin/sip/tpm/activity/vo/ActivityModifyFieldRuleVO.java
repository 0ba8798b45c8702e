/*
 * Describes one field in an edit check: its code and name, whether it may change, and the reason
 * when it may not.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "活动修改字段规则")
public class ActivityModifyFieldRuleVO {

    @Schema(title = "字段编码")
    private String fieldCode;

    @Schema(title = "字段名称")
    private String fieldName;

    @Schema(title = "是否允许修改")
    private Boolean canModify;

    @Schema(title = "不可修改原因")
    private String reason;
}
