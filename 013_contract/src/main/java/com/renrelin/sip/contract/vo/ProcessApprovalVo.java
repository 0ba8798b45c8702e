/*
 * Carries an approval flow's id, business type, creation time and submission time; Lombok
 * generates accessors.
 */
package com.renrelin.sip.contract.vo;

import java.time.LocalDateTime;

import lombok.Data;

//基础审批流程VO信息
@Data
public class ProcessApprovalVo {
    private Long id;
    //业务类型
    private String businessType;
    //创建时间
    private LocalDateTime createdTime;
    //提交时间
    private LocalDateTime commitDate;
}
