/*
 * Holds an activity's warning limits: discount ceiling, interval days between consecutive runs,
 * maximum cycle days and repeat count. It also carries the control dimensions and related activity
 * codes, as a Lombok bean.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(title = "活动预警扩展")
public class ActivityWarnExtraJson {

    /** 折扣上限 */
    @Schema(title = "折扣上限")
    private BigDecimal discountCeiling;
    /** 连档间隔天数 */
    @Schema(title = "连档间隔天数")
    private Integer intervalDays;
    /** 活动周期上限天数 */
    @Schema(title = "活动周期上限天数")
    private Integer cycleDaysCeiling;
    /** 重复活动次数 */
    @Schema(title = "重复活动次数")
    private Integer timesCeiling;
    /** 控制维度 */
    @Schema(title = "控制维度")
    private List<String> controlKeys;
    /** 相关活动code */
    @Schema(title = "相关活动code")
    private List<String> activityCodes;

}
