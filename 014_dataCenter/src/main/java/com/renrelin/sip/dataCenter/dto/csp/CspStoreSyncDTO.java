package com.renrelin.sip.dataCenter.dto.csp;

import com.renrelin.sip.dataCenter.dto.MasterDataSyncBaseDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * CSP推送门店dto
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CspStoreSyncDTO extends MasterDataSyncBaseDTO {
}
