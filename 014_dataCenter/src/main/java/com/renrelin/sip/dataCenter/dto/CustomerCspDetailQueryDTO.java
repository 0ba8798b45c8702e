package com.renrelin.sip.dataCenter.dto;

import lombok.Data;

/**
 * CSP客户明细查询DTO
 */
@Data
public class CustomerCspDetailQueryDTO {
}
