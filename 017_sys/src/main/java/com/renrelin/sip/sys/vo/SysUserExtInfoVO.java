/*
 * Lombok data holder for extra user details keyed by the sys_user id: employment dates, external
 * account ids and organization codes, each labelled for Swagger through @Schema titles.
 */
package com.renrelin.sip.sys.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class SysUserExtInfoVO {
    @Schema(title = "关联sys_user的id")
    private Long userId;

    /**
     * Dates are LocalDate, so no time of day or zone is kept.
     */
    @Schema(title = "入职日期")
    private LocalDate stuffDate;

    @Schema(title = "转正日期")
    private LocalDate regularDate;

    @Schema(title = "入集团日期")
    private LocalDate joinSysDate;

    @Schema(title = "参加工作时间")
    private LocalDate joinWorkDate;

    @Schema(title = "OAID")
    private String oaid;

    @Schema(title = "钉钉ID")
    private String dingId;

    @Schema(title = "组织长编码")
    private String longOrgCode;
    @Schema(title = "组织编码名称")
    private String orgCodeOrgName;
}
