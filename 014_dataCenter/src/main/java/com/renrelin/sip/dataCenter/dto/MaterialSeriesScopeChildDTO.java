package com.renrelin.sip.dataCenter.dto;

import lombok.Data;

/**
 * 产品系列范围子级DTO
 */
@Data
public class MaterialSeriesScopeChildDTO {
}
