/*
 * Requests fiscal periods and day counts at one TimeDimension granularity between a start date and
 * an end date.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.dataCenter.enums.TimeDimension;
import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 财务期间及天数查询DTO
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(title = "财务期间及天数查询DTO")
public class CalendarFiscalInfoAndDaysDTO {

    @Schema(title = "时间维度")
    private TimeDimension timeDimension;

    @Schema(title = "开始日期")
    private LocalDate startDate;

    @Schema(title = "结束日期")
    private LocalDate endDate;

    /**
     * Sets only the dimension, so both dates stay null; Lombok also supplies the no-argument
     * constructor and the three-argument one in field order: dimension, start, end.
     */
    public CalendarFiscalInfoAndDaysDTO(TimeDimension timeDimension) {
        this.timeDimension = timeDimension;
    }
}
