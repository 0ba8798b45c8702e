/*
 * Filter for listing contract fields, adding a version code to whatever criteria BaseQueryDTO
 * carries; Lombok's generated equals ignores inherited fields.
 */
package com.renrelin.sip.onlinecontract.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
public class OnlineContractFieldListQuery extends BaseQueryDTO {
    @Schema(title = "合同基础信息-版本-code")
    private String electronicVersionCode;
}
