/*
 * Parameters for a batch budget-usage query. Five level fields set how results are grouped by
 * time, area, budget subject, product series and channel, and two lists carry the activity codes
 * ticked in the list and in the usage detail view.
 */
package com.renrelin.sip.tpm.budget.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 预算使用情况参数
 */
@Data
public class BudgetUsageBatchDTO {
    /**
     * Levels are strings holding digit codes, e.g. "2" means quarter here, as listed in each
     * schema title.
     */
    @Schema(title = "时间（0 == 财年, 1 == 半年, 2 == 季度, 3 == 财月, 4 == YTD）")
    private String dateLevel;

    @Schema(title = "区域（0 == 全国, 1 == 大区）")
    private String areaLevel;

    @Schema(title = "预算科目（1 == 预算大类, 2 == 预算科目）")
    private String budgetTypeLevel;

    @Schema(title = "产品系列（1 == 产品系列层级一, 2 == 产品系列层级二）")
    private String materialSeriesLevel;

    @Schema(title = "渠道（1 == 渠道层级一, 2 == 渠道层级二）")
    private String channelLevel;

    @Schema(title = "列表勾选的活动编码")
    private List<String> outActivityCodeList;

    @Schema(title = "预算使用详情勾选的活动编码")
    private List<String> inActivityCodeList;
}
