/*
 * Maps one row of the contract_info table to a MyBatis-Plus entity that extends BaseEntity. Lombok
 * generates the accessors, and equals and hashCode include the inherited fields. The sold-to list,
 * attachment IDs and hierarchy codes are List fields. All three are converted to and from their
 * columns by the same type handler class.
 */
package com.renrelin.sip.contract.domain.contract.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.contract.domain.contract.handler.ContractKASoldToListJsonTypeHandler;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * autoResultMap must stay true, because MyBatis-Plus applies a TableField typeHandler to select
 * results only through the generated result map; without it the three list fields would not be
 * converted when read.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "contract_info", autoResultMap = true)
public class ContractInfo extends BaseEntity {

    /**
     * KAC代码
     **/
    private String kacCode;

    /**
     * KAC名称
     **/
    private String kacName;

    /**
     * 客户集团代码
     **/
    private String customerGroupCode;

    /**
     * 客户集团名称
     **/
    private String customerGroupName;

    /**
     * 客户代码(Sold To)
     **/
    @TableField(value = "sold_to_list", typeHandler = ContractKASoldToListJsonTypeHandler.class)
    private List<String> soldToList;

    /**
     * 合约开始日期
     **/
    private LocalDate startDate;

    /**
     * 合约结束日期
     **/
    private LocalDate endDate;

    /**
     * 物料类型
     **/
    private String materialType;

    /**
     * 附件文件ID(json)
     **/
    @TableField(value = "attachment_file_ids", typeHandler = ContractKASoldToListJsonTypeHandler.class)
    private List<String> attachmentFileIds;

    /**
     * 总销售目标
     **/
    private BigDecimal totalSalesTarget;

    /**
     * 合约状态
     **/
    private String status;

    /**
     * 提交人
     **/
    private Long commitBy;

    /**
     * 提交人名称
     */
    private String commitUser;

    /**
     * 提交时间
     **/
    private LocalDateTime commitDate;

    /**
     * 备注/说明
     **/
    private String remark;

    /** 是否审批 */
    private Integer isApproved;

    /** 版本号 */
    private Integer version;

    /** 是否启用 */
    private Integer isEnable;

    /** 是否进行金额计算 */
    private Integer isCalculate;

    /** hierarchy code */
    @TableField(value = "hierarchy_code", typeHandler = ContractKASoldToListJsonTypeHandler.class)
    private List<String> hierarchyCode;

    /** 是否变更：true：合同已变更  false：未变更 */
    private Boolean isChanged;

    /** 返利条款属性 */
    private String rebateTermsAttribute;

    /** customer type */
    private String customerType;

    /** kac type */
    private String kacType;

    private String terminationRemark;

    /**
     * The wrapper type Boolean lets this field be null, which is a different value from false.
     */
    @Schema(title = "是否发起过终止合同 ")
    private Boolean initiatedTermination;

    /**
     * The Long wrapper lets this field be null, so a missing link is not mistaken for id zero.
     */
    @Schema(title = "上一个版本主键id")
    private Long lastVersionId;

    /**
     * 当前审批节点
     */
    @Schema(title = "当前审批节点")
    private String approvalNode;

    /**
     * The approver IDs are kept in one plain String rather than a List, so no type handler
     * converts this column.
     */
    @Schema(title = "审批人id（多个）")
    private String approvalUserIds;

    @Schema(title = "审批人姓名（多个）")
    private String approvalUserNames;

    /**
     * LocalDateTime carries no time zone, so the stored value is a local date and time.
     */
    @Schema(title = "审批时间")
    private LocalDateTime lastApprovalTime;

}
