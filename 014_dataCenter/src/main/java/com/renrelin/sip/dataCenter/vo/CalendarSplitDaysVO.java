package com.renrelin.sip.dataCenter.vo;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * @Description 将一个日期拆分成各个年，月，周等各层次
 */
@Data
public class CalendarSplitDaysVO implements Serializable {

    /**
     * 年份
     */
    @Schema(title = "年份")
    private Integer year;
    /**
     * 月份
     */
    @Schema(title = "月份")
    @JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
    private Integer month;
    /**
     * 日
     */
    @Schema(title = "日")
    @JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
    private Integer day;
    /**
     * 自然半年
     */
    @Schema(title = "自然半年")
    @JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
    private Integer halfYear;
    /**
     * 自然季
     */
    @Schema(title = "自然季")
    @JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
    private Integer quarter;
    /**
     * 自然周
     */
    @Schema(title = "自然周")
    @JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
    private Integer week;
    /**
     * 财年
     */
    @Schema(title = "财年")
    @JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
    private String fiscalYearCode;
    /**
     * 财年描述
     */
    @Schema(title = "财年描述")
    @JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
    private String fiscalYearDesc;
    /**
     * 财半年
     */
    @Schema(title = "财半年")
    @JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
    private String fiscalHalfYearCode;
    /**
     * 财半年描述
     */
    @Schema(title = "财半年描述")
    @JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
    private String fiscalHalfYearDesc;
    /**
     * 财季
     */
    @Schema(title = "财季")
    @JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
    private String fiscalQuarterCode;
    /**
     * 财季描述
     */
    @Schema(title = "财季描述")
    @JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
    private String fiscalQuarterDesc;
    /**
     * 财月
     */
    @Schema(title = "财月")
    @JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
    private String fiscalMonthCode;
    /**
     * 财月描述
     */
    @Schema(title = "财月描述")
    @JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
    private String fiscalMonthDesc;
    /**
     * 财周
     */
    @Schema(title = "财周")
    @JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
    private String fiscalWeekCode;
    /**
     * 财周描述
     */
    @Schema(title = "财周描述")
    @JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
    private String fiscalWeekDesc;


}
