/*
 * Holds a year-month value plus a customer code and name on top of BaseQueryDTO's fields; the
 * Lombok-generated equals also compares the inherited fields.
 */
package com.renrelin.sip.contract.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "查询参数")
public class RebateSalesTargetQuery extends BaseQueryDTO {

    @Schema(title = "年月 ")
    private Integer yearMonth;

    @Schema(title =  "客户编码")
    private String soldToCode;

    @Schema(title = "客户名称")
    private String soldToName;

}
