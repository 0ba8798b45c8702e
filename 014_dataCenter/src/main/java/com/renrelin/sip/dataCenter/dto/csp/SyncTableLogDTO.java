package com.renrelin.sip.dataCenter.dto.csp;

import lombok.Data;

/**
 * 同步表日志dto
 */
@Data
public class SyncTableLogDTO {
}
