/*
 * Bundles template base information with an untyped data object, so any data shape can be carried.
 */
package com.renrelin.sip.onlinecontract.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
public class SecondaryEditingHtmlVO {
    @Schema(title = "模板基础信息")
    private OnlineContractInfoVO infoVO;

    @Schema(title = "数据")
    private Object dataOrigin;

}
