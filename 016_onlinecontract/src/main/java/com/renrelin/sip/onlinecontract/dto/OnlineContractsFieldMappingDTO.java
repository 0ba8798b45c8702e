/*
 * Links a business field to a template field for the contract identified by its electronic code,
 * with a status.
 */
package com.renrelin.sip.onlinecontract.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
public class OnlineContractsFieldMappingDTO {
    @Schema(title= "合同基础信息-code")
    private String electronicCode ;

    @Schema(title= "业务字段code")
    private String businessCode ;

    @Schema(title= "业务字段Name")
    private String businessName ;

    @Schema(title= "模板字段code")
    private String templateCode ;

    @Schema(title= "模板字段name")
    private String templateName ;

    @Schema(title= "状态")
    private String status ;
}
