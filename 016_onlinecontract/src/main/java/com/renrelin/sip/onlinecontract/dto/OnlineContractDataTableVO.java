/*
 * Table data for an online contract: the table id, its field id, and its rows as maps from column
 * key to string value.
 */
package com.renrelin.sip.onlinecontract.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 在线合同表格数据
 */
@Data
public class OnlineContractDataTableVO {

    @Schema(title = "表格id")
    private String id;

    @Schema(title = "表格字段id")
    private String fileId;

    @Schema(title = "表格行数据")
    private List<Map<String, String>> valueList;
}
