package com.renrelin.sip.onlinecontract.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description: 模板字段映射表VO类
 **/
@Data
@NoArgsConstructor
public class OnlineContractsFieldMappingVO {


    /**  业务字段code */
    @Schema(title = "业务字段code")
    private String businessCode;

    /**  业务字段Name */
    @Schema(title = "业务字段Name")
    private String businessName;

    /**  模板字段code */
    @Schema(title = "模板字段code")
    private String templateCode;

    /**  模板字段name */
    @Schema(title = "模板字段name")
    private String templateName;
}
