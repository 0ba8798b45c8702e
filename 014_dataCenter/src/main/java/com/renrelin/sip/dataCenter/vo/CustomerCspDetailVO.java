/*
 * Holds a dealer's CSP code and name together with its legal-entity company code, with Lombok
 * generating the accessors.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * @Description CSP详情
 */
@Data
@Schema(title = "经销商CSP详情")
public class CustomerCspDetailVO {

    @Schema(title = "法体编码")
    private String companyCode;

    @Schema(title = "经销商CSP编码")
    private String soldToCode;

    @Schema(title = "经销商CSP名称")
    private String soldToName;

}
