/*
 * Carries one row of an activity's version list, with its id, version number, status, applicant
 * and apply time, as a Lombok bean with no-arg and all-args constructors.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(title = "活动版本列表")
public class ActivityVersionVO {
    @Schema(title = "活动id")
    private Long activityId;

    @Schema(title = "版本")
    private Integer version;

    @Schema(title = "版本名称")
    private String versionName;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "状态名称")
    private String statusName;

    @Schema(title = "申请人")
    private String applyUserName;

    @Schema(title = "申请时间")
    private LocalDateTime applyTime;

    /**
     * This hand-written getter replaces the Lombok one, so callers reading the name through it get
     * the fallback below.
     */
    public String getVersionName() {
        // A null, empty or whitespace-only versionName is replaced by a label built from the
        // version number, so version 3 gives "V3.0".
        if (StringUtils.isBlank(versionName)) {
            return String.format("V%s.0", version);
        }
        return versionName;
    }
}
