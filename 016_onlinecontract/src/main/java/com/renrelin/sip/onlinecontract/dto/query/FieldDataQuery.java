/*
 * Request body pairing a contract version code with the raw source JSON to be converted; Lombok
 * @Data generates its accessors.
 */
package com.renrelin.sip.onlinecontract.dto.query;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "转换后Json查询条件")
public class FieldDataQuery {
    @Schema(title = "合同版本号")
    private String versionCode;
    @Schema(title = "转换前的原数据源json")
    private String jsonData;
}
