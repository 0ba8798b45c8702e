package com.renrelin.sip.dataCenter.dto.csp;

import com.renrelin.sip.dataCenter.dto.MasterDataSyncBaseDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * CSP推送二级客户dto
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CspSubCustomerSyncDTO extends MasterDataSyncBaseDTO {
}
