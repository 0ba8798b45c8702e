/*
 * Lombok data holder for one row of the pending user-role approval list, extending BaseTaskVO so
 * inherited task fields travel with the user, applicant, status and rejection details. Because
 * callSuper is true, equals and hashCode also compare the parent's fields.
 */
package com.renrelin.sip.sys.vo;

import com.renrelin.sip.model.BaseTaskVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "代审批列表的VO")
public class SysUserRoleApprovalListVO extends BaseTaskVO {
    /**
     * 用户ID
     */
    @Schema(title = "Id")
    private Long id;
    /**
     * 用户登录账号
     */
    @Schema(title = "账号")
    private String loginNo;
    /**
     * 用户名
     */
    @Schema(title = "用户名")
    private String name;
    /**
     * 邮箱
     */
    @Schema(title = "邮箱")
    private String email;
    /**
     * 申请人
     */
    @Schema(title = "申请人")
    private String applyUser;
    /**
     * 申请时间
     */
    @Schema(title = "申请时间")
    private LocalDateTime applyTime;
    /**
     * 状态
     */
    @Schema(title = "状态")
    private String status;
    /**
     * 状态名称
     */
    @Schema(title = "状态名称")
    private String statusName;
    /**
     * Nested approval records for this user; the generated getter hands back the list itself, not
     * a copy.
     */
    @Schema(title = "审批信息")
    private List<SysUserRoleApprovalVO> sysUserRoleApproval;

    /**
     * 审批状态
     */
    @Schema(title = "审批状态")
    private String approveStatus;

    /**
     * Display text for the approveStatus code.
     */
    private String approveStatusName;

    /**
     * 拒绝人
     */
    @Schema(title = "拒绝人")
    private String rejectUserName;
    /**
     * 拒绝原因
     */
    @Schema(title = "拒绝原因")
    private String rejectReason;
}
