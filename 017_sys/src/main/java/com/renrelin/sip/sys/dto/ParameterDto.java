/*
 * Search criteria for system parameters by code, name and type, on top of the fields of
 * BaseQueryDTO.
 */
package com.renrelin.sip.sys.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * With callSuper, equality also compares the inherited query fields, so two queries that differ
 * only in those fields are unequal.
 */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@Getter
@Setter
@ToString
public class ParameterDto extends BaseQueryDTO {


    @Schema(title = "参数编码")
    private String parameterCode;

    /**
     * 参数描述
     **/
    @Schema(title = "参数描述")
    private String parameterName;

    /**
     * 参数类型
     **/
    @Schema(title = "参数类型")
    private String parameterType;
}
