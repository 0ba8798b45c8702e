/*
 * Holds one monthly-log entry as a plain Lombok @Data bean with generated accessors, equals,
 * hashCode and toString.
 */
package com.renrelin.sip.tpm.activity.vo;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class ActivityFinancialMonthlyLogVO {
  private String operationType;
  private String logTest;
  private String status;
  private String createdUserName;
  private LocalDateTime createdTime;
}
