/*
 * Carries one execution result record: who created it and when, who executed it, the store visit
 * and photo times, the displayed quantity, the result and the qualification status. Lombok @Data
 * generates the accessors, equals, hashCode and toString.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.Date;

import lombok.Data;

@Data
public class ExecResultSfaVO {

    @Schema(title = "id")
    private Long id;
    @Schema(title = "创建人")
    private Long createdUserId;
    @Schema(title = "创建人name")
    private String createdUserName;
    @Schema(title = "创建时间")
    private LocalDateTime createdTime;
    /**
     * Held as a String although createdUserId is a Long, so the two cannot be compared without
     * conversion.
     */
    @Schema(title = "执行人id")
    private String execUserId;

    @Schema(title = "业代名称/执行人名称")
    private String execUserName;
    /**
     * Uses java.util.Date, unlike createdTime, which is a LocalDateTime.
     */
    @Schema(title = "访店时间")
    private Date visitTime;
    @Schema(title = "执行陈列数量")
    private Double displayQuantity;
    @Schema(title = "执行结果")
    private String executeResult;
    @Schema(title = "照片时间")
    private Date imageTime;
    @Schema(title = "陈列照片")
    private String displayImageUrl;
    @Schema(title = "层级代码")
    private String hierarchyCode;
    @Schema(title = "备注")
    private String remark;
    @Schema(title = "数据来源")
    private String dataSource;
    @Schema(title = "合格状态")
    private String qualifiedStatus;
    @Schema(title = "业务月份")
    private String businessMonth;

    @Schema(title = "门店编号")
    private String storeCode;
    /**
     * Has no schema title, so generated API docs show it untitled; as a Boolean it may be null.
     */
    private Boolean flag;




}
