/*
 * Holds one execution-image record for display, covering creator, executor, visit date, display
 * quantity, result, photo and qualification status; Lombok @Data generates its accessors, equals,
 * hashCode and toString. Timestamps mix java.time and java.util types.
 */
package com.renrelin.sip.closure.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;

import lombok.Data;

@Data
public class ActivityExecuteImageVO {

    @Schema(title = "id")
    private Long id;


    @Schema(title = "创建人")
    private Long createdUserId;

    @Schema(title = "创建人name")
    private String createdUserName;

    @Schema(title = "创建时间")
    private LocalDateTime createdTime;

    /**
     * Unlike createdUserId, which is a Long, the executor id is kept as a String.
     */
    @Schema(title = "执行人id")
    private String execUserId;

    @Schema(title = "业代名称/执行人名称")
    private String execUserName;

    /**
     * A LocalDate, so only the day of the visit is kept, with no time.
     */
    @Schema(title = "访店时间")
    private LocalDate visitTime;

    @Schema(title = "执行陈列数量")
    private Double displayQuantity;

    @Schema(title = "执行结果")
    private String executeResult;

    /**
     * The only java.util.Date field, unlike the java.time types above.
     */
    @Schema(title = "照片时间")
    private Date imageTime;

    @Schema(title = "陈列照片url")
    private String displayImageUrl;

    @Schema(title = "remark")
    private String remark;

    @Schema(title = "数据来源")
    private String dataSource;

    @Schema(title = "合格状态")
    private String qualifiedStatus;

}
