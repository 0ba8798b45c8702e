/*
 * Holds one approval decision, with its result, remark and contract business type, to be applied
 * to every id in the list.
 */
package com.renrelin.sip.contract.dto.wf;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Schema(title = "批量审批DTO")
@Data
public class ContractApprovalDto {
    @Schema(title = "id list")
    private List<Long> ids;
    @Schema(title = "审批结果 Approved: 通过; Rejected: 拒绝")
    private String approvalResult;
    @Schema(title = "审批备注")
    private String approvalRemark;
    @Schema(title = "合同类型 年度合同字典值 ：contract_business_type   返利合同字典值 ：rebate_business_type")
    private String businessType;

}
