/*
 * Carries the fields for inserting or updating one to-do approval item: the business document it
 * refers to, its status, organization, applicant and assignee. Lombok generates the accessors,
 * both constructors, and an equals/hashCode that also compares the fields inherited from the
 * parent class.
 */
package com.renrelin.sip.sys.dto;

import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * @description: 用户待办审批事项插入，更新DTO
 */

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Schema(description = "首页待我操作新增DTO")
public class SysBusinessToDoListDto extends BaseBusinessZonePojo {

    @Schema(description = "业务单类型")
    private String businessType;

    @Schema(description = "业务单id")
    private Long businessId;

    @Schema(description = "业务单号")
    private String businessCode;

    @Schema(description = "业务单名称")
    private String businessName;

    @Schema(description = "状态：TODO 待操作; DONE 已操作")
    private String status;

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


}
