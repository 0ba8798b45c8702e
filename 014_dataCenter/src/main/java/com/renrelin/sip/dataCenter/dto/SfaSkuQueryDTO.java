package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * SFA产品查询DTO
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SfaSkuQueryDTO extends BaseQueryDTO {
}
