package com.renrelin.sip.contract.domain.contract.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.contract.domain.contract.handler.ContractKASoldToListJsonTypeHandler;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @Description: 人工调整反利金
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "rebate_adjust_info", autoResultMap = true)
public class RebateAdjustInfo extends BaseEntity {

    /**
     * 人工调整单号
     */
    @Schema(title = "调整单号")
    private String adjustCode;

    /**
     * 组织层级code（多个）
     */
    @Schema(title = "组织层级code")
    @TableField(value = "hierarchy_code", typeHandler = ContractKASoldToListJsonTypeHandler.class)
    private List<String> hierarchyCode;

    /**
     * 文件上传
     */
    @Schema(title = "文件上传版本号")
    @TableField(value = "attachment_file_ids", typeHandler = ContractKASoldToListJsonTypeHandler.class)
    private List<String> attachmentFileIds;

    /**
     * 状态
     */
    @Schema(title = "审批状态")
    private String status;

    /**
     * 备注
     */
    @Schema(title = "备注")
    private String remark;
    /**
     * 版本号
     */
    @Schema(title = "版本号")
    private Integer version;

    /**
     * 申请人
     */
    @Schema(title = "申请人")
    private Long commitBy;
    /**
     * 申请人姓名
     */
    @Schema(title = "申请人姓名")
    private String commitUser;
    /**
     * 申请时间
     */
    @Schema(title = "申请时间")
    private LocalDateTime commitDate;
    /**
     * 当前审批节点
     */
    @Schema(title = "当前审批节点")
    private String approvalNode;
    /**
     * 审批人id（多个）
     */
    @Schema(title = "审批人id（多个）")
    private String approvalUserIds;
    /**
     * 审批人姓名（多个）
     */
    @Schema(title = "审批人姓名（多个）")
    private String approvalUserNames;
    /**
     * 最后一次审批时间
     */
    @Schema(title = "审批时间")
    private LocalDateTime lastApprovalTime;


}
