package com.renrelin.sip.sys.vo;

import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Equality and hash code also include BaseVO's fields, while the all-args constructor takes only
 * the fields declared here, in declaration order.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
@Schema(description = "用户待办列表VO")
public class SysBusinessTodoListVO extends BaseVO {
    @Schema(description = "业务单类型")
    private String businessType;

    @Schema(description = "业务单类型")
    private String businessTypeName;

    @Schema(description = "业务单id")
    private Long businessId;

    @Schema(description = "业务单号")
    private String businessCode;

    @Schema(description = "业务单名称")
    private String businessName;

    @Schema(description = "状态：TODO 待操作; DONE 已操作")
    private String status;

    @Schema(description = "状态名称")
    private String statusName;

    @Schema(description = "组织编码")
    private String hierarchyCode;

    @Schema(description = "申请人id")
    private Long applyUserId;

    @Schema(description = "申请人姓名")
    private String applyUserName;

    @Schema(description = "待办人id")
    private Long todoUserId;

    @Schema(description = "待办人姓名")
    private String todoUserName;

    @Schema(description = "业务单元名称")
    private String businessZoneName;

}
