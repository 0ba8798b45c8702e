/*
 * Carries one fixed-amount fee application attached to a contract or rebate, together with the
 * zone and business fields inherited from BaseBusinessZonePojo. Lombok generates the accessors, a
 * no-argument constructor, toString, and equals/hashCode that also compare the inherited fields.
 * The Swagger schema titles document each field for the API description.
 */
package com.renrelin.sip.contract.dto;

import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@Schema(title = "固定金额合同主信息")
public class ContractLumpsumInfoDto extends BaseBusinessZonePojo {

    @Schema(title = "主键id")
    private Long id;

    /**
     * The not-blank and not-null rules here and below fire only when validation is run with
     * RebateLumpsumGroup or ContractLumpsumGroup; default-group validation skips them.
     */
    @Schema(title = "返利/合同code")
    @NotBlank(message = "合同/返利code不能为空",groups = {RebateLumpsumGroup.class, ContractLumpsumGroup.class})
    private String businessCode;

    @Schema(title = "固定费用code")
    private String lumpsumCode;

    @Schema(title = "固定费用名称")
    @NotBlank(message = "固定费用申请名称不能为空",groups = {RebateLumpsumGroup.class, ContractLumpsumGroup.class})
    private String lumpsumName;

    @Schema(title = "客户组code")
    private String customerGroupCode;

    @Schema(title = "组织层级code")
    private List<String> hierarchyCode;

    @Schema(title = "客户组")
    private String customerGroupName;

    /**
     * The schema describes month precision, but the type holds a full day, so callers decide which
     * day of the month is stored.
     */
    @Schema(title = "费用开始时间，精确到月")
    @NotNull(message = "开始时间不能为空",groups = {RebateLumpsumGroup.class, ContractLumpsumGroup.class})
    private LocalDate startDate;

    @Schema(title = "费用结束时间，精确到月")
    @NotNull(message = "结束时间不能为空",groups = {RebateLumpsumGroup.class, ContractLumpsumGroup.class})
    private LocalDate endDate;

    @Schema(title = "文件上传版本号")
    private List<String> attachmentFileIds;

    @Schema(title = "备注")
    private String remark;

    /**
     * Only non-blank is enforced, so a value outside the dictionary still passes validation.
     */
    @Schema(title = "字典值：kac_type  [年度合同: ka_contract，经销商返利 : dt_rebate]")
    @NotBlank(message = "kacType不能为空",groups = {RebateLumpsumGroup.class, ContractLumpsumGroup.class})
    private String kacType;

    /**
     * Has no constraint, so it may be null after validation.
     */
    private BigDecimal applyAmount;

    @Schema(title = "申请人")
    private Long commitBy;

    @Schema(title = "申请人姓名")
    private String commitUser;

    @Schema(title = "申请时间")
    private LocalDateTime commitDate;

    @Schema(title = "固定费用申请类型,字典值：is_or_not  Y:条款行申请, N:单独申请页")
    private String fixedApplyType;

    private String status;

}
