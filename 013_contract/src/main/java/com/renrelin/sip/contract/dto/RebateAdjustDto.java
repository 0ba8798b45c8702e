/*
 * Wraps a rebate adjustment save request as one header record plus its list of detail terms. The
 * operationType strings match the codes in OperationTypeEnum.
 */
package com.renrelin.sip.contract.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
@Schema(title = "返利调整Dto")
public class RebateAdjustDto {

    @Schema(title = "新增：insert, 修改：update")
    private String operationType;

    @Schema(title = "返利调整主信息")
    private RebateAdjustInfoDto rebateAdjustInfo;

    @Schema(title = "返利调整明细")
    private List<RebateAdjustTermsDto> rebateAdjustTerms;
}
