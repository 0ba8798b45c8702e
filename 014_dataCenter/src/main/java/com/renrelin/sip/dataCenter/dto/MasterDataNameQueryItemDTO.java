/*
 * Names one master data type together with the codes of that type that should be turned into
 * names; the batch request holds a list of these.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.dataCenter.enums.MasterDataNameTypeEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 单类主数据名称查询项
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(title = "单类主数据名称查询项")
public class MasterDataNameQueryItemDTO implements Serializable {

    /**
     * 主数据类型。
     */
    @NotNull(message = "主数据类型不能为空")
    @Schema(title = "主数据类型")
    private MasterDataNameTypeEnum type;

    /**
     * 当前类型下需要转换为名称的主数据编码列表。
     */
    @NotEmpty(message = "主数据编码不能为空")
    @Schema(title = "主数据编码列表")
    private List<String> codes;

    /**
     * Skips validation, as the batch factory does; once validated, type must be non-null and codes
     * non-null and non-empty, though blank or duplicate codes inside the list still pass.
     */
    public static MasterDataNameQueryItemDTO of(MasterDataNameTypeEnum type, List<String> codes) {
        return new MasterDataNameQueryItemDTO(type, codes);
    }
}
