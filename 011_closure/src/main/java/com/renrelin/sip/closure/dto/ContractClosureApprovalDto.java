/*
 * Batch approval request: a list of closure ids, one result applied to all of them, and an
 * approval remark.
 */
package com.renrelin.sip.closure.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
@Schema(title = "结案批量审批")
public class ContractClosureApprovalDto {

    @Schema(title = "结案id")
    private List<Long> ids;

    /**
     * The expected values match the ClosureContractStatusEnum codes.
     */
    @Schema(title = "审批结果 Approved/Rejected")
    private String approvalResult;

    @Schema(title = "审批意见")
    private String approvalRemark;
}
