/*
 * Carries one row of the lump-sum contract list: the rebate or contract code and contract id, the
 * fee item, the customer group and sold-to parties, expense types, a month range, the requested
 * amount, who submitted it and when, and status and display fields. Lombok generates the
 * accessors, and equals and hashCode also cover the fields inherited from BaseVO.
 */
package com.renrelin.sip.contract.vo;

import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 固定金额合同列表
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "固定金额合同列表")
public class ContractLumpsumVo extends BaseVO {

    @Schema(title = "返利/合同code")
    private String businessCode;

    @Schema(title = "合同id")
    private Long contractId;

    @Schema(title = "合同名称")
    private String kacName;

    @Schema(title = "固定费用code")
    private String lumpsumCode;

    @Schema(title = "固定费用名称")
    private String lumpsumName;

    @Schema(title = "客户组code")
    private String customerGroupCode;

    @Schema(title = "客户组")
    private String customerGroupName;

    /**
     * Several codes share this one string, so matching a single party means splitting it first;
     * expenseTypeCode is built the same way.
     */
    @Schema(title = "售达方编码，多个逗号分隔")
    private String soldToCode;

    @Schema(title = "售达方名称")
    private String soldToName;

    @Schema(title = "费用类型编码，多个逗号分隔")
    private String expenseTypeCode;

    @Schema(title = "费用类型名称")
    private String expenseTypeName;

    @Schema(title = "费用开始时间，精确到月")
    private LocalDate startDate;

    @Schema(title = "费用结束时间，精确到月")
    private LocalDate endDate;

    @Schema(title = "申请金额")
    private BigDecimal applyAmount;

    @Schema(title = "申请人姓名")
    private String commitUser;

    @Schema(title = "申请时间")
    private LocalDateTime commitDate;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "状态名称")
    private String statusName;

    @Schema(title = "操作按钮")
    private String operationButton;

    @Schema(title = "业务单元名称")
    private String businessZoneName;
}
