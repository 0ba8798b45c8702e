/*
 * Query for closure details of one activity, given by activity code together with a list of its
 * item codes.
 */
package com.renrelin.sip.closure.dto.query;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
public class ActivityClosureDetailQuery {

    @Schema(title = "活动编码")
    private String activityCode;

    @Schema(title = "活动明细编码")
    private List<String> activityItemCodeList;
}
