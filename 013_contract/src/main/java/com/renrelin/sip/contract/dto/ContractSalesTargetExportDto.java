/*
 * Carries one customer group code for sales target exports; Lombok @Data supplies the accessors.
 */
package com.renrelin.sip.contract.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
public class ContractSalesTargetExportDto {

    @Schema(title = "客户系统code")
    private String customerGroupCode;
}
