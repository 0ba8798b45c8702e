/*
 * Carries a dealer's SAP code and name for expense details, with Lombok generating the accessors.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * @Description 费用详情经销商信息
 */
@Data
@Schema(title = "费用详情经销商信息")
public class CustomerExpenseDetailVO {

    @Schema(title = "经销商编码")
    private String sapCode;

    @Schema(title = "经销商名称")
    private String soldToName;
}
