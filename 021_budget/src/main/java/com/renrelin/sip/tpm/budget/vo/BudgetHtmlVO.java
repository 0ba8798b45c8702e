/*
 * Holds the values shown in a budget application HTML page: type, budget year, code, available
 * budget, applicant organisation and name, application time as text, and the budget link.
 */
package com.renrelin.sip.tpm.budget.vo;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 预算申请html
 */
@Data
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class BudgetHtmlVO {

    private String type;
    private String budgetYear;

    /**
     * 编码
     */
    private String no;
    /**
     * 可用预算
     */
    private BigDecimal ts;
    /**
     * 申请人所属组织
     */
    private String hierarchyName;
    /**
     * 申请人
     */
    private String createdUserName;
    /**
     * 申请时间
     */
    private String applyTime;
    /**
     * 预算地址
     */
    private String url;


    /**
     * The Lombok all-args constructor takes applyTime as a String, while this one takes a
     * LocalDateTime and formats it, so a null time throws NullPointerException.
     */
    public BudgetHtmlVO(String type, String budgetYear, String no, BigDecimal ts, String hierarchyName, String createdUserName, LocalDateTime applyTime, String url) {
        this.type = type;
        this.budgetYear = budgetYear;
        this.no = no;
        this.ts = ts;
        this.hierarchyName = hierarchyName;
        this.createdUserName = createdUserName;
        // HH gives a 24-hour clock, and every part is zero-padded to a fixed width.
        this.applyTime = applyTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        this.url = url;
    }
}
