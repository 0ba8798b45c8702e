/*
 * Dictionary item query by one category code, a list of category codes, or an item value;
 * DictUtil.listDictItem passes it unchanged to the dictionary client.
 */
package com.renrelin.sip.dataCenter.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 字典项查询DTO
 */
@Data
@Schema(title = "字典项查询DTO")
public class DictItemQueryDto {

    @Schema(title = "字典分类编码")
    private String categoryCode;

    @Schema(title = "字典分类编码列表")
    private List<String> categoryCodeList;

    @Schema(title = "字典项值")
    private String itemValue;
}
