/*
 * Filter for closure items by activity item codes and closure statuses. The Lombok builder and
 * both constructors let callers build it fluently or empty.
 */
package com.renrelin.sip.closure.dto.query;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ActivityClosureItemListQuery {

    @Schema(title = "活动明细编码")
    private List<String> activityItemCodeList;

    @Schema(title = "结案状态")
    private List<String> closureStatusList;
}
