/*
 * Carries the parameters of an activity item closure lookup: an activity code, a list of item
 * codes, a flag for also fetching the product range, conclusion statuses to exclude, and a close
 * state. Lombok generates the accessors, a builder, and the no-arg and all-args constructors,
 * while three hand-written constructors each set a longer prefix of the first four fields.
 */
package com.renrelin.sip.tpm.activity.dto.query;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 类描述：
 * activityItem 接口传值
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ActivityItemClosureQuery {
    /**
     * 活动编码
     */
    @Schema(title = "活动编码")
    private String activityCode;
    /**
     * 活动明细编码集合
     */
    @Schema(title = "活动明细编码")
    private List<String> activityItemCodeList;
    /**
     * 是否查询产品范围
     */
    @Schema(title = "是否查询产品范围")
    private Boolean materialSelect = Boolean.FALSE;

    /**
     * 结案状态，排除某些状态
     */
    @Schema(title = "结案状态(排除)")
    private List<String> excludeConclusionStatus;
    /**
     * 关闭状态
     */
    @Schema(title = "关闭状态")
    private Integer isClose;

    /**
     * Leaves materialSelect at its FALSE initializer, and leaves excludeConclusionStatus and
     * isClose null.
     */
    public ActivityItemClosureQuery(String activityCode, List<String> activityItemCodeList) {
        this.activityCode = activityCode;
        this.activityItemCodeList = activityItemCodeList;
    }

    /**
     * Passing null here overrides the FALSE default. Building without setting materialSelect also
     * leaves it null, because Lombok's builder ignores field initializers that lack
     * Builder.Default.
     */
    public ActivityItemClosureQuery(String activityCode, List<String> activityItemCodeList, Boolean materialSelect) {
        this.activityCode = activityCode;
        this.activityItemCodeList = activityItemCodeList;
        this.materialSelect = materialSelect;
    }

    public ActivityItemClosureQuery(String activityCode, List<String> activityItemCodeList, Boolean materialSelect, List<String> excludeConclusionStatus) {
        this.activityCode = activityCode;
        this.activityItemCodeList = activityItemCodeList;
        this.materialSelect = materialSelect;
        this.excludeConclusionStatus = excludeConclusionStatus;
    }

}
