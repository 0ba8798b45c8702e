/*
 * Lombok-generated accessors make this a mutable parameter object holding a date range, an amount
 * and several code fields; every field starts null except showMessage.
 */
package com.renrelin.sip.tpm.activity.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * 拆分报销预算时计算规则参数 DTO
 */
@Data
public class SplitAmountDTO {

    private LocalDate projectStartDate;

    private LocalDate projectEndDate;

    private BigDecimal amount;

    private String hierarchyCode;

    private String budgetTypeCode;

    private String materialSeriesCode;

    private String specialFundSource;

    private String channelCode;

    /**
     * Starts as true with the no-argument constructor, but a setter can still change it to false
     * or null.
     */
    private Boolean showMessage = true;

}
