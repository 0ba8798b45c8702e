/*
 * Carries a fixed-amount expense application for a contract, with its term lines, attachment ids
 * and the owning contract's name and start and end dates. Lombok supplies the accessors, and
 * equality also compares the fields inherited from BaseBusinessZonePojo.
 */
package com.renrelin.sip.contract.vo.vo;

import com.renrelin.sip.contract.vo.ContractLumpsumTermsVo;
import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 固定合同详细信息表
 * </p>
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "固定合同详细信息表")
public class ContractLumpsumInfoVO extends BaseBusinessZonePojo {
    @Schema(title = "id")
    private Long id;

    @Schema(title = "返利/合同code")
    private String businessCode;

    @Schema(title = "固定费用code")
    private String lumpsumCode;

    @Schema(title = "固定费用名称")
    private String lumpsumName;

    @Schema(title = "客户组id")
    private String customerGroupCode;

    @Schema(title = "客户组id")
    private String customerGroupName;

    @Schema(title = "费用开始时间，精确到月")
    private LocalDate startDate;

    @Schema(title = "费用结束时间，精确到月")
    private LocalDate endDate;

    @Schema(title = "申请人")
    private String commitBy;

    @Schema(title = "申请人姓名")
    private String commitUser;

    @Schema(title = "申请时间")
    private LocalDateTime commitDate;

    /**
     * The amount is kept as text, so this class applies no numeric scale, rounding or validation
     * to it.
     */
    @Schema(title = "申请金额")
    private String applyAmount;

    @Schema(title = "备注")
    private String remark;

    /**
     * Holds the term lines of the application, and Lombok's setter stores the list reference it is
     * given.
     */
    @Schema(title = "固定金额合同费用信息")
    private List<ContractLumpsumTermsVo> lumpsumTermsList;

    @Schema(title = "文件上传版本号")
    private List<String> attachmentFileIds;

    @Schema(title = "固定费用申请类型,字典值：is_or_not  Y:条款行申请, N:单独申请页")
    private String fixedApplyType;

    /**
     * Identifies the contract; its name and its start and end dates follow in the next three
     * fields.
     */
    @Schema(title = "合同id")
    private Long contractId;

    @Schema(title = "合同名称")
    private String kacName;

    @Schema(title = "合同名称")
    private LocalDate kacStartDate;

    @Schema(title = "合同名称")
    private LocalDate kacEndDate;

}
