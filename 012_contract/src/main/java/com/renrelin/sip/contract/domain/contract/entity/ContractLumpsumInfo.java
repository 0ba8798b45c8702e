/*
 * Persists one fixed-fee (lumpsum) application row in the contract_lumpsum_info table and carries
 * its approval tracking fields. The hierarchy code and attachment id lists are stored as JSON
 * through Jackson type handlers, and autoResultMap lets those handlers run when rows are read back
 * as well as when written. Instances come either from the no-argument constructor or from a DTO,
 * whose fields are copied in and then adjusted.
 */
package com.renrelin.sip.contract.domain.contract.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.contract.dto.ContractLumpsumInfoDto;
import com.renrelin.sip.utils.BitmapUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.beans.BeanUtils;

/**
 * Description: 固定费用信息 Entity
 */

@Data
@NoArgsConstructor
@TableName(value = "contract_lumpsum_info", autoResultMap = true)
public class ContractLumpsumInfo extends BaseEntity {

    /**
     * 返利/合同code
     */
    @Schema(title = "返利/合同code")
    private String businessCode;
    /**
     * 固定费用code
     */
    @Schema(title = "固定费用code")
    private String lumpsumCode;

    /**
     * 固定费用名称
     */
    @Schema(title = "固定费用名称")
    private String lumpsumName;

    /**
     * 客户组id
     */
    @Schema(title = "客户组id")
    private String customerGroupCode;

    /**
     * 客户组
     */
    @Schema(title = "客户组")
    private String customerGroupName;

    /**
     * 组织层级code
     */
    @Schema(title = "组织层级code")
    @TableField(value = "hierarchy_code", typeHandler = JacksonTypeHandler.class)
    private List<String> hierarchyCode;

    /**
     * 开始时间，精确到月
     */
    @Schema(title = "开始时间，精确到月")
    private LocalDate startDate;
    /**
     * 申请金额
     */
    @Schema(title = "申请金额")
    private BigDecimal applyAmount;
    /**
     * 结束时间，精确到月
     */
    @Schema(title = "结束时间，精确到月")
    private LocalDate endDate;
    /**
     * 附件IDs
     */
    @Schema(title = "文件上传版本号")
    @TableField(value = "attachment_file_ids", typeHandler = JacksonTypeHandler.class)
    private List<String> attachmentFileIds;
    /**
     * 备注
     */
    @Schema(title = "备注")
    private String remark;

    /**
     * 年度合同:ka_contract
     * 经销商返利:dt_rebate
     */
    @Schema(title = "字典值：kac_type  [年度合同: ka_contract，经销商返利 : dt_rebate]")
    private String kacType;

    /**
     * 审批状态
     */
    @Schema(title = "审批状态")
    private String status;

    /**
     * 申请人id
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
     * 审批人id
     */
    @Schema(title = "审批人id")
    private String approvalUserIds;

    /**
     * 审批人名称
     */
    @Schema(title = "审批人名称")
    private String approvalUserNames;

    /**
     * 最后审批时间
     */
    @Schema(title = "最后审批时间")
    private LocalDateTime lastApprovalTime;

    /**
     * 字典值：is_or_not  Y:条款行申请, N:单独申请页
     **/
    @Schema(title = "固定费用申请类型,字典值：is_or_not  Y:条款行申请, N:单独申请页")
    private String fixedApplyType;

    /**
     * Builds an entity from a submitted DTO in three ordered steps: a bulk property copy, then the
     * zone bitmap, then the id, so the later explicit assignments win over anything the copy
     * wrote.
     */
    public ContractLumpsumInfo(ContractLumpsumInfoDto contractLumpsumInfoDto) {
        // Copies each property whose name matches a getter on the DTO and a setter here with
        // assignable types; null values in the DTO are copied too, so they overwrite defaults.
        BeanUtils.copyProperties(contractLumpsumInfoDto, this);
        // The DTO's zone id list is converted by BitmapUtils.fromPositions and stored as the
        // business-zone bitmap.
        this.setBusinessZoneBitmap(BitmapUtils.fromPositions(contractLumpsumInfoDto.getBusinessZoneIdList()));
        // Assigns the id directly from the DTO, whatever the property copy did for it.
        this.id = contractLumpsumInfoDto.getId();
    }

}
