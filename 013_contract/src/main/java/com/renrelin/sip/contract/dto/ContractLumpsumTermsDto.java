/*
 * Holds one fixed-amount terms line for a contract or rebate, along with its product range and its
 * split into monthly amounts. Its checks carry validation groups, so they run only when a
 * validator is called with RebateLumpsumGroup or ContractLumpsumGroup; a plain Default-group check
 * enforces none of them.
 */
package com.renrelin.sip.contract.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * 固定金额信息
 */
@Data
@Schema(title = "固定金额合同费用信息")
public class ContractLumpsumTermsDto {
    @Schema(title = "主键id")
    private Long id;
    @Schema(title = "主表id")
    private Long lumpsumId;
    @Schema(title = "返利/合同code")
    private String businessCode;
    @Schema(title = "合同或返利条款编码")
    private String termsCode;
    @Schema(title = "明细行号")
    private String lumpsumTermsCode;
    @Schema(title = "售达方")
    @NotBlank(message = "售达方不能为空",groups = {RebateLumpsumGroup.class, ContractLumpsumGroup.class})
    private String soldToCode;
    @Schema(title = "返利类型--费用科目")
    @NotBlank(message = "返利类型不能为空",groups = {RebateLumpsumGroup.class, ContractLumpsumGroup.class})
    private String expenseTypeCode;
    @Schema(title = "计算方式，类型")
    @NotBlank(message = "固定金额/点数不能为空",groups = {RebateLumpsumGroup.class,ContractLumpsumGroup.class})
    private String calcType;
    /**
     * Frequency, calculation basis and payment method are required only under
     * ContractLumpsumGroup, so a rebate line may leave them unset.
     */
    @Schema(title = "扣款频率：月返/季返/年返/不固定  字典值：contract_deduction_frequency")
    @NotBlank(message = "扣款频率不能为空",groups = {ContractLumpsumGroup.class})
    private String deductionFrequency;
    @Schema(title = "计算基数字典值")
    @NotBlank(message = "计算基数不能为空",groups = {ContractLumpsumGroup.class})
    private String directCalcSalesBasis;
    /**
     * NotEmpty rejects both a null list and an empty one.
     */
    @Schema(title = "支付方式")
    @NotEmpty(message = "支付方式不能为空",groups = {ContractLumpsumGroup.class})
    private List<String> paymentMethod;
    @Schema(title = "产品范围组名")
    private String materialRangeName;
    @Schema(title = "产品范围")
    private List<ContractTermRangeDTO> materialRange;
    @Schema(title = "申请金额")
    @NotNull(message = "申请金额不能为空",groups = {RebateLumpsumGroup.class, ContractLumpsumGroup.class})
    private BigDecimal applyAmount;
    @Schema(title = "备注")
    private String remark;
    /**
     * Valid cascades into each monthly entry with the same active groups, so the entries' own
     * constraints are checked in the same validation call.
     */
    @Schema(title = "拆分到月金额信息")
    @NotEmpty(message = "拆分到月金额信息不能为空",groups = {RebateLumpsumGroup.class, ContractLumpsumGroup.class})
    @Valid
    private List<ContractLumpsumTermsExtendDto> lumpsumTermsExtends;
}
