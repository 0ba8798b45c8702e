/*
 * One row of a batch save into exec_result_sfa: project, activity and item row, expense type,
 * month, store, image, source, executor and photo time. A caller flag is carried along to the
 * saved result.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

import lombok.Data;

/**
 * 执行结果(exec_result_sfa)批量保存入参
 */
@Data
@Schema(title = "执行结果保存入参")
public class ExecResultSfaSaveDTO {

    @Schema(title = "方案编码")
    private String projectCode;

    @Schema(title = "活动编码")
    private String activityCode;

    @Schema(title = "活动明细行号")
    private String activityItemRowNum;

    @Schema(title = "费用科目编码")
    private String expenseTypeCode;

    /**
     * Month kept as a string.
     */
    @Schema(title = "业务月份")
    private String businessMonth;

    @Schema(title = "门店编码")
    private String storeCode;

    @Schema(title = "执行图片地址")
    private String displayImageUrl;

    @Schema(title = "数据来源")
    private String dataSource;

    /**
     * Executor id is a String here, not a Long.
     */
    @Schema(title = "执行人id")
    private String execUserId;

    @Schema(title = "执行人")
    private String execUserName;

    /**
     * Uses java.util.Date, not the java.time types of the other DTOs.
     */
    @Schema(title = "拍照时间")
    private Date imageTime;

    /**
     * 调用方标记，原样带回到保存结果 ExecResultSfaVO.flag
     */
    @Schema(title = "标记")
    private Boolean flag;
}
