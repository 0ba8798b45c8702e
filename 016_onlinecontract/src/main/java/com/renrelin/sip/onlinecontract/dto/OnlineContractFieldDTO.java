/*
 * Carries one template field definition, tying a field name, code, data type code, required flag
 * and status to a template version code; Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package com.renrelin.sip.onlinecontract.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class OnlineContractFieldDTO {

    /**
     * Has no constraint, so validation accepts a null id.
     */
    @Schema(title = "id")
    private Long id;

    @Schema(title = "合同基础信息-版本-code")
    @NotBlank(message = "模板版本code不能为空")
    private String electronicVersionCode;

    @Schema(title = "字段名称")
    @NotBlank(message = "字段名称不能为空")
    private String fieldName;

    @Schema(title = "字段code")
    @NotBlank(message = "字段code不能为空")
    private String fieldCode;

    @Schema(title = "字段数据类型-枚举 code-枚举")
    @NotBlank(message = "字段数据类型不能为空")
    private String fieldDataCode;

    @Schema(title = "是否必填")
    @NotBlank(message = "是否必填不能为空")
    private String required;

    @Schema(title = "有效/无效")
    @NotBlank(message = "有效/无效不能为空")
    private String status;

}
