/*
 * Maps one row of the closure_info table for MyBatis-Plus, recording a closure against an original
 * business document with its applicant, approval, payment, partner and cost-centre details. Lombok
 * generates accessors, a builder and constructors, and equality also compares the BaseEntity
 * fields.
 */
package com.renrelin.sip.closure.domain.closure.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.closure.domain.closure.handler.StringListJsonTypeHandler;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * autoResultMap = true makes MyBatis-Plus build a result map from the field annotations, so the
 * fileIds type handler also applies when rows are read, not only when they are written.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName(value = "closure_info", autoResultMap = true)
@EqualsAndHashCode(callSuper = true)
public class ClosureInfo extends BaseEntity {

    public final static String TABLE_NAME = "closure_info";

    @Schema(title = "结案类型（活动，合同，返利）")
    private String closureType;

    @Schema(title = "结案单号")
    private String closureCode;


    @Schema(title = "原业务单据号")
    private String originalBusinessCode;

    @Schema(title = "原业务单据名称")
    private String originalBusinessName;

    /**
     * Kept as an unparsed string; no type handler converts it.
     */
    @Schema(title = "原单据主表信息")
    private String businessInfoJson;

    /**
     * The list is stored as JSON text in file_ids and converted back by StringListJsonTypeHandler
     * on reads.
     */
    @Schema(title = "多个文件id")
    @TableField( value = "file_ids", typeHandler = StringListJsonTypeHandler.class)
    private List<String> fileIds;

    @Schema(title = "状态")
    private String status;
    @Schema(title = "申请人id（自动结案的记录也通过申请人判断）")
    private Long applyUserId;
    @Schema(title = "申请人姓名")
    private String applyUserName;
    @Schema(title = "申请时间")
    private LocalDateTime applyTime;
    @Schema(title = "是否需要特殊审批")
    private Integer isSpecialApproval;
    @Schema(title = "当前审批节点")
    private String approvalNode;
    /**
     * Several ids share one plain string column, matched by the approvalUserNames column below.
     */
    @Schema(title = "审批人id（多个）")
    private String approvalUserIds;
    @Schema(title = "审批人姓名（多个）")
    private String approvalUserNames;
    @Schema(title = "最后审批时间")
    private LocalDateTime lastApprovalTime;
    @Schema(title = "备注")
    private String remark;

    @Schema(description = "核销方式")
    private String paymentMethod;

    @Schema(description = "核销方式名称")
    private String paymentMethodName;

    @Schema(description = "结案税率")
    private BigDecimal taxRate;

    @Schema(description = "经销商编码")
    private String soldToCode;

    @Schema(description = "经销商名称")
    private String soldToName;

    @Schema(description = "供应商编码")
    private String vendorCode;

    @Schema(description = "供应商名称")
    private String vendorName;

    @Schema(description = "客户组编码")
    private String accountGroupCode;

    @Schema(description = "客户组名称")
    private String accountGroupName;

    @Schema(description = "成本中心编码")
    private String costCenterCode;

    @Schema(description = "成本中心名称")
    private String costCenterName;

    /**
     * Holds a closure_method dictionary code, such as activity or soldTo.
     */
    @Schema(description = "结案方式 字典:closure_method by活动：activity、by 经销商：soldTo")
    private String closureMethod;

    @Schema(description = "结案条件 结案时筛选器条件组合 ")
    private String closureCondition;
}
