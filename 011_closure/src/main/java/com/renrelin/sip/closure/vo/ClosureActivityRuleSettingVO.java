/*
 * Holds closure rules for an expense type and channel: whether closure is needed, one-off or
 * automatic, a monthly day, buffer days and reminder days; Lombok generates accessors and equality
 * including BaseVO fields, but no builder.
 */
package com.renrelin.sip.closure.vo;

import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class ClosureActivityRuleSettingVO extends BaseVO {

    @Schema(title = "费用科目编码")
    private String expenseTypeCode;

    @Schema(title = "费用科目名称")
    private String expenseTypeName;

    @Schema(title = "渠道编码")
    private String channelCode;

    @Schema(title = "渠道名称")
    private String channelName;

    /**
     * Nothing here applies the default of 1; a new instance holds null.
     */
    @Schema(title = "是否需要结案(默认为1)")
    private Integer needClosure;

    @Schema(title = "是否一次性结案")
    private Integer disposableClosure;

    @Schema(title = "是否自动结案")
    private Integer autoClosure;

    @Schema(title = "每月固定日期")
    private Integer monthlyDate;

    @Schema(title = "自动结案缓冲天数(活动结束N天后自动结案)")
    private Integer bufferDays;

    /**
     * Held as a String, unlike the other integer day fields.
     */
    @Schema(title = "结案提醒(天数)")
    private String warnDays;

    @Schema(title = "业务空间名称")
    private String businessZoneName;
}
