/*
 * Carries the filters for a distributor chain master data query, by distributor code, distributor
 * name or unified social credit code, on top of BaseQueryDTO.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates the accessors, and equality and hashing also cover the inherited BaseQueryDTO
 * fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "SubCustomerQueryDTO", description = "分销商连锁主数据查询DTO")
public class SubCustomerQueryDTO extends BaseQueryDTO {

    /**
     * 分销编码
     */
    @Schema(description = "分销编码")
    private String subSoldToCode;

    /**
     * 分销名称
     */
    @Schema(description = "分销名称")
    private String subSoldToLocalName;

    /**
     * 统一社会信用代码
     */
    @Schema(description = "统一社会信用代码")
    private String creditCode;
}
