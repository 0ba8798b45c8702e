/*
 * Holds optional filters for looking up what an activity actually executed, matched by plan,
 * activity, item row, clause and expense type codes; every field is a plain string and none is
 * validated.
 */
package com.renrelin.sip.closure.dto.query;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * @Description 活动实际执行查询条件
 */
@Data
public class ActivityExecuteListQuery {

    @Schema(title = "方案编码")
    private String projectCode;
    /**
     * 活动编号
     */
    @Schema(title = "活动编码")
    private String activityCode;

    /**
     * 活动明细行号
     */
    @Schema(title = "活动明细行号")
    private String activityItemRowNum;
    /**
     * 活动条款编号
     */
    @Schema(title = "活动条款编码")
    private String activityItemCode;
    /**
     * 费用科目代码
     */
    @Schema(title = "费用科目代码")
    private String expenseTypeCode;
}
