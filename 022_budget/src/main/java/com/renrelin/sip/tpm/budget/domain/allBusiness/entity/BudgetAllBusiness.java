package com.renrelin.sip.tpm.budget.domain.allBusiness.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 预算各业务单据(分配、增补、调整、调拨)
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "budget_all_business")
public class BudgetAllBusiness extends BaseEntity {
    /**
     * 附件ids, 多个文件
     */
    private String fileIds;
    /**
     * 父级分配Code
     */
    private String parentBusinessCode;
    /**
     * 业务单类型
     */
    private String businessType;
    /**
     * 预算单号
     */
    private String businessCode;
    /**
     * 第三方单号
     */
    private String thirdPartyBusinessCode;
    /**
     * 第三方单据类型
     */
    private String thirdPartyBusinessType;
    /**
     * 预算年
     */
    private String budgetYear;
    /**
     * 预算版本类型AOP/LE
     */
    private String versionType;
    /**
     * 预算模板
     */
    private String budgetTemplate;
    /**
     * BudgetOwner
     */
    private String budgetOwner;
    /**
     * 组织层级
     */
    private String hierarchyCode;
    /**
     * 是否全量覆盖
     */
    private Boolean isAllCover;
    /**
     * 单据总GS
     */
    private BigDecimal totalGs;
    /**
     * 单据总TS
     */
    private BigDecimal totalTs;
    /**
     * 备注
     */
    private String remark;
    /**
     * 单据状态
     */
    private String status;
    /**
     * 导入文件备份(也走统一附件接口)
     */
    private Long importFileBackup;
    /**
     * 提交人
     */
    private Long applyUserId;
    /**
     * 提交人姓名
     */
    private String applyUserName;
    /**
     * 提交时间
     */
    private LocalDateTime applyTime;
    /**
     * 当前审批人
     */
    private String approvalUserNames;
    /**
     * 当前审批人id
     */
    private String approvalUserIds;
    /**
     * 审批节点
     */
    private String approvalNode;
    /**
     * 审批时间
     */
    private LocalDateTime lastApprovalTime;
}
