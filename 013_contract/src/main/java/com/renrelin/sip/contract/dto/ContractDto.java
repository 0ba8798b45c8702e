/*
 * Request body for saving a contract. It carries the operation type, the main contract info, the
 * expense terms and the sales targets. Validation cascades into the info and the terms. The terms
 * list must be non-empty only when validated under the insert or update group.
 */
package com.renrelin.sip.contract.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.Data;

@Data
@Schema(title = "合同费Dto")
public class ContractDto {

    /**
     * 操作类型
     */
    @Schema(title = "新增：insert, 修改：update, 提交：submit")
    private String operationType;

    /**
     * 合同主信息
     */
    @Schema(title = "合同主信息")
    @Valid
    private ContractInfoDto contractInfo;

    /**
     * 合同费条款信息
     */
    @Schema(title = "合同费条款明细-费用科目信息")
    @NotEmpty(message = "费用科目信息不能为空", groups = {ContractInsertGroup.class, ContractUpdateGroup.class})
    @Valid
    private List<ContractTermsDto> contractTerms;

    /**
     * 合同销额目标
     */
    @Schema(title = "合同销额目标")
    private List<ContractSalesTargetDto> contractSalesTarget;
}
