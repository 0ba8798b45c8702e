/*
 * Outcome of a master data sync, split by external key: successMap maps each synced key to its
 * business id, and failMap maps each failed key to a reason.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

import lombok.Data;

/**
 * 主数据同步结果
 */
@Data
@Schema(title = "主数据同步结果")
public class MasterDataSyncBaseResultVO {

    @Schema(title = "成功的外围主键与业务id")
    private Map<String, Long> successMap;

    @Schema(title = "失败的外围主键与原因")
    private Map<String, String> failMap;
}
