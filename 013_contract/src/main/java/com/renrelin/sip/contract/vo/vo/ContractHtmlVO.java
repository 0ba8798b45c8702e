/*
 * Carries one contract's approval summary as strings. The hand-written constructor formats the
 * apply time itself, while the Lombok constructors expect it already formatted.
 */
package com.renrelin.sip.contract.vo.vo;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ContractHtmlVO {

    /***合同类型*/
    private String kacTypeName;
    /***合同编号*/
    private String kacCode;
    /***合同名称*/
    private String kacName;
    /***审批状态*/
    private String approvalResult;
    /***审批人*/
    private String approvalUserName;
    /***申请时间*/
    private String applyTime;

    public ContractHtmlVO(String kacTypeName, String kacCode, String kacName, String approvalResult, String approvalUserName, LocalDateTime applyTime) {
        this.kacTypeName = kacTypeName;
        this.kacCode = kacCode;
        this.kacName = kacName;
        this.approvalResult = approvalResult;
        this.approvalUserName = approvalUserName;
        // A null applyTime throws NullPointerException here. The pattern uses a 24-hour clock and
        // drops fractions of a second.
        this.applyTime = applyTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

    }
}
