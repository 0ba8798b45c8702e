/*
 * Plain data holder for an approval item; Lombok @Data generates its accessors, equals, hashCode
 * and toString.
 */
package com.renrelin.sip.contract.vo.vo;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class ProcessApprovalVo {
    private Long id;
    //业务类型
    private String businessType;
    private LocalDateTime createdTime;
    private LocalDateTime commitDate;
   }
