/*
 * A code and name pair for one material entry; ContractInfoDto keeps a list of these as its
 * material scope.
 */
package com.renrelin.sip.contract.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 合同物料维度
 */
@Data
public class MaterialListDTO {

    @Schema(title = "编码")
    private String code;

    @Schema(title = "名称")
    private String name;
}
