/*
 * Carries one row of aggregated fiscal calendar data: fiscal year, half-year, quarter, month and
 * week codes with their descriptions, plus day counts and the earliest and latest dates. Lombok
 * @Data supplies the accessors, equals, hashCode and toString. getYearMonth joins the year and
 * month codes into one string.
 */
package com.renrelin.sip.dataCenter.vo;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDate;

import lombok.Data;

@Data
public class CalendarFiscalInfoAndDaysVO implements Serializable {

    // 财年
    @Schema(title = "财年")
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private String fiscalYearCode;

    @Schema(title = "财年")
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private String fiscalYearDesc;

    // 财半年
    @Schema(title = "财半年")
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private String fiscalHalfYearCode;

    @Schema(title = "财半年")
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private String fiscalHalfYearDesc;

    // 财季
    @Schema(title = "财季")
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private String fiscalQuarterCode;

    @Schema(title = "财季")
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private String fiscalQuarterDesc;

    // 财月
    @Schema(title = "财月")
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private String fiscalMonthCode;

    @Schema(title = "财月")
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private String fiscalMonthDesc;

    // 财周
    @Schema(title = "财周")
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private String fiscalWeekCode;

    /**
     * Unlike the fiscal code fields above, these four aggregate fields have no NON_NULL rule, so
     * Jackson writes them even when they are null.
     */
    @Schema(title = "维度聚合天数")
    private Integer days;

    @Schema(title = "维度聚合总天数")
    private Integer totalDays;

    @Schema(title = "维度聚合最大日期")
    private LocalDate maxDate;

    @Schema(title = "维度聚合最小日期")
    private LocalDate minDate;

    // Fiscal year code followed by the month code padded to two digits
    public String getYearMonth() {

        // Only a one-character month code gets a leading zero, so year "A" with month "3" gives
        // "A03" and month "11" gives "A11"; a null fiscalMonthCode throws here.
        String month = this.fiscalMonthCode.length() == 1 ? "0" + this.fiscalMonthCode : this.fiscalMonthCode;

        return this.fiscalYearCode + month;
    }
}
