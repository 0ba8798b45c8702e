package com.renrelin.sip.dataCenter.dto;

import lombok.Data;

/**
 * 品牌查询DTO
 */
@Data
public class BrandQueryDTO {
}
