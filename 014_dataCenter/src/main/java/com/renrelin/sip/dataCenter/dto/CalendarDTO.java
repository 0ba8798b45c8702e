/*
 * Calendar query by a single year and month, or by a list of year-month strings whose format this
 * class does not fix.
 */
package com.renrelin.sip.dataCenter.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 日历查询DTO
 */
@Data
@Schema(title = "日历查询DTO")
public class CalendarDTO {

    @Schema(title = "年")
    private Integer year;

    @Schema(title = "月")
    private Integer month;

    @Schema(title = "年月列表")
    private List<String> yearMonthList;
}
