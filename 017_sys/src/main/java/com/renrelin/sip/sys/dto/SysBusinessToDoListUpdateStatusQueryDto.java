/*
 * Picks out the to-do items whose status is to change, by business code or id, assignee and
 * organization codes, and carries a flag telling whether the plan is closed.
 */
package com.renrelin.sip.sys.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SysBusinessToDoListUpdateStatusQueryDto {

    @Schema(title = "业务单号")
    private String businessCode;

    @Schema(title = "业务单id")
    private Long businessId;

    @Schema(title = "待办人ID")
    private Long todoUserId;

    /**
     * 方案关闭
     */
    @Schema(title = "方案是否关闭")
    private Boolean isClose;

    @Schema(title = "组织code列表")
    private List<String> hierarchyCodeList;

    /**
     * 方案是否关闭，未设置时视为未关闭
     */
    public Boolean getClose() {
        // A missing flag reads as false, so getClose never returns null.
        if (isClose == null) {
            return false;
        }
        return isClose;
    }
}
