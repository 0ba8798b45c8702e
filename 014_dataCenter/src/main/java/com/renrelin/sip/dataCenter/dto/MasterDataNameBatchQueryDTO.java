/*
 * Wraps a non-empty list of per-type lookup items so that master data codes of several types can
 * be turned into names in one request; @Valid carries validation into each item.
 */
package com.renrelin.sip.dataCenter.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 主数据名称批量查询请求
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(title = "主数据名称批量查询参数")
public class MasterDataNameBatchQueryDTO implements Serializable {

    /**
     * 查询项列表。
     */
    @Valid
    @NotEmpty(message = "主数据查询项不能为空")
    @Schema(title = "主数据查询项列表")
    private List<MasterDataNameQueryItemDTO> items;

    public static MasterDataNameBatchQueryDTO of(List<MasterDataNameQueryItemDTO> items) {
        return new MasterDataNameBatchQueryDTO(items);
    }
}
