package com.renrelin.sip.dataCenter.dto;

import lombok.Data;

/**
 * 客户下拉查询DTO
 */
@Data
public class CustomerSelectDTO {
}
