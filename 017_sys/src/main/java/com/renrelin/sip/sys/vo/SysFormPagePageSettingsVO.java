/*
 * Adds display-only values for responses to the form page settings DTO: a group name and who last
 * modified the settings and when.
 */
package com.renrelin.sip.sys.vo;

import com.renrelin.sip.sys.dto.SysFormPageSettingsDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class SysFormPagePageSettingsVO extends SysFormPageSettingsDTO {
    private String groupName;
    @Schema(title = "更新人姓名")
    private String lastModifiedUserName;
    @Schema(title = "更新时间")
    private LocalDateTime lastModifiedTime;
}
