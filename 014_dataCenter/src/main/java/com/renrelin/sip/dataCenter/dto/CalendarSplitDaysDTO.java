/*
 * Asks for the day split of one calendar month, given as a year and a month number.
 */
package com.renrelin.sip.dataCenter.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 日历拆分天数查询DTO
 */
@Data
@Schema(title = "日历拆分天数查询DTO")
public class CalendarSplitDaysDTO {

    @Schema(title = "年")
    private Integer year;

    @Schema(title = "月")
    private Integer month;
}
