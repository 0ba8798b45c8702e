/*
 * Holds the activity, payment and accrual financial periods for monthly closing, and works out
 * from two of them whether the end-closing button is disabled.
 */
package com.renrelin.sip.tpm.activity.vo;

import cn.hutool.core.util.ObjectUtil;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "活动月结财务账期")
public class ActivityFinancialPeriodSettingVO {

    @Schema(title = "活动账期")
    private Integer activityFinancialPeriod;

    @Schema(title = "付款账期")
    private Integer paymentFinancialPeriod;

    @Schema(title = "预提账期")
    private Integer accrualFinancialPeriod;

    @Schema(title = "禁用结束月结按钮")
    private Boolean endDisabled;

    /**
     * Overrides the Lombok getter and ignores the stored endDisabled field: activity 5 with
     * accrual 5 gives true, activity 5 with accrual null gives false, and a null activity period
     * always gives true.
     */
    public Boolean getEndDisabled() {
        // 活动账期为空或与预提账期一致时，禁用
        if (activityFinancialPeriod != null && !ObjectUtil.equals(activityFinancialPeriod, accrualFinancialPeriod)) {
            return false;
        }
        return true;
    }

}
