package com.renrelin.sip.dataCenter.dto;

import lombok.Data;

/**
 * SFA门店采集表单DTO
 */
@Data
public class SfaStoreCollectFormDto {
}
