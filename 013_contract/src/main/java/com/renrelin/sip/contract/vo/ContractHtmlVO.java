/*
 * Holds contract approval details as display strings, with the apply time already turned into
 * text.
 */
package com.renrelin.sip.contract.vo;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Desc 合同审批详情
 **/
@AllArgsConstructor
@NoArgsConstructor
@Data
public class ContractHtmlVO {
    private String kacTypeName;
    private String kacCode;
    private String kacName;
    private String approvalResult;
    private String approvalUserName;
    private String applyTime;

    public ContractHtmlVO(String kacTypeName, String kacCode, String kacName, String approvalResult, String approvalUserName, LocalDateTime applyTime) {
        this.kacTypeName = kacTypeName;
        this.kacCode = kacCode;
        this.kacName = kacName;
        this.approvalResult = approvalResult;
        this.approvalUserName = approvalUserName;
        // Formats with a 24-hour clock to whole seconds, dropping any fraction of a second; a null
        // applyTime throws NullPointerException here, so callers of this constructor must pass a
        // time.
        this.applyTime = applyTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
