/*
 * Holds one kacCode field with Lombok-generated accessors, equality and toString.
 */
package com.renrelin.sip.closure.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
public class DtRebateClosureCalcDto {

    @Schema(title = "经销商返利编码，不用传")
    private String kacCode;

}
