/*
 * Carries the filters for looking up execution results: a list of record ids plus single codes for
 * project, activity, activity row, expense type and store.
 */
package com.renrelin.sip.tpm.activity.dto.query;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates accessors, equality, a no-argument constructor, an all-field constructor and a
 * builder for setting fields by name.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ExecResultSfaQuery {

    /**
     * This is a list, so one query can name several records, while every other field holds one
     * code.
     */
    @Schema(title = "执行信息id")
    private List<Long> ids;

    /**
     * 方案编码
     */
    @Schema(title = "方案编码")
    private String projectCode;

    /**
     * 活动系统编码
     */
    @Schema(title = "活动系统编码")
    private String activityCode;

    @Schema(title = "活动明细编码")
    private String activityItemRowNum;

    @Schema(title = "费用科目编码")
    private String expenseTypeCode;

    @Schema(title = "门店编号")
    private String storeCode;

}
