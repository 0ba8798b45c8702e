package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 门店客户查询DTO
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StoreCustomerQueryDTO extends BaseQueryDTO {
}
