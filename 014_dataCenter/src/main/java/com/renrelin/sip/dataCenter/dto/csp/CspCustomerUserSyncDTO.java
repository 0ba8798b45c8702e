package com.renrelin.sip.dataCenter.dto.csp;

import com.renrelin.sip.dataCenter.dto.MasterDataSyncBaseDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * CSP推送客户用户dto
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CspCustomerUserSyncDTO extends MasterDataSyncBaseDTO {
}
