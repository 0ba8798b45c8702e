/*
 * Result of a batch master data name lookup, holding a list of per-type groups of code-name pairs.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 主数据名称批量查询结果
 */
@Data
@Schema(title = "主数据名称批量查询结果")
public class MasterDataNameBatchVO {

    @Schema(title = "分组结果")
    private List<MasterDataNameGroupVO> groups;
}
