/*
 * Maps one row of the contract_info_base table through MyBatis-Plus, carrying a contract's
 * approval bookkeeping: submission and approval counts, the first approved amount and time, the
 * current node with its approvers, and the previous highest status with its time.
 */
package com.renrelin.sip.contract.domain.contract.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates the accessors and toString; callSuper makes equals and hashCode also compare
 * the fields inherited from BaseEntity.
 */
@Data
@TableName("contract_info_base")
@EqualsAndHashCode(callSuper = true)
public class ContractInfoBase extends BaseEntity {
    @Schema(title = "合同id")
    private Long contractId;

    @Schema(title = "合同code")
    private String kacCode;

    @Schema(title = "提交次数")
    private Integer numberOfReApply;

    @Schema(title = "完成审批次数")
    private Integer numberOfReApprovals;

    /**
     * BigDecimal keeps the amount exact, with no floating-point rounding.
     */
    @Schema(title = "首次审批的金额")
    private BigDecimal originalApprovedAmount;

    @Schema(title = "首次审批时间")
    private LocalDateTime originalApprovedTime;

    @Schema(title = "当前审批节点")
    private String approvalNode;

    @Schema(title = "审批人id")
    private String approvalUserIds;

    @Schema(title = "审批人名称")
    private String approvalUserNames;

    @Schema(title = "最后审批时间")
    private LocalDateTime lastApprovalTime;

    @Schema(title = "上一个状态，具体取值范围和status字段一样")
    private String previousHighestStatus;

    @Schema(title = "上一个状态的时间,只在状态变化时更新时间")
    private LocalDateTime previousHighestStatusTime;

    @Schema(title = "是否审批通过过")
    private Integer isApproved;
}
