/*
 * Holds one distributor chain master-data record, documented in the OpenAPI schema and made
 * serializable. It carries the distributor's code, name, type, credit code, business zone and a
 * validity window given by start and end times. It also records when the source system last
 * updated it.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates the accessors, and because callSuper is true, equality also compares the BaseVO
 * fields.
 */
@Data
@Schema(title = "SubCustomerVO", description = "分销商连锁主数据VO")
@EqualsAndHashCode(callSuper = true)
public class SubCustomerVO extends BaseVO implements Serializable {

    /**
     * The version number is fixed at 1, so the serialized form is treated as compatible until this
     * value is changed.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 分销编码
     */
    @Schema(description = "分销编码")
    private String subSoldToCode;

    /**
     * 分销名称
     */
    @Schema(description = "分销名称")
    private String subSoldToLocalName;

    /**
     * 客户类型
     */
    @Schema(description = "客户类型")
    private String subSoldToType;

    /**
     * 统一信用代码
     */
    @Schema(description = "统一信用代码")
    private String creditCode;

    /**
     * 业务单元
     */
    @Schema(description = "业务单元")
    private String businessZoneName;

    /**
     * 开始时间
     */
    @Schema(description = "开始时间")
    private LocalDateTime validityStartTime;

    /**
     * 结束时间
     */
    @Schema(description = "结束时间")
    private LocalDateTime validityEndTime;

    /**
     * 最后更新时间
     */
    @Schema(description = "最后更新时间")
    private LocalDateTime sourceLastUpdateTime;
}
