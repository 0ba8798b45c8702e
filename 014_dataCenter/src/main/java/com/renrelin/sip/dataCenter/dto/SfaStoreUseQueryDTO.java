package com.renrelin.sip.dataCenter.dto;

import lombok.Data;

/**
 * SFA门店使用客户查询DTO
 */
@Data
public class SfaStoreUseQueryDTO {
}
