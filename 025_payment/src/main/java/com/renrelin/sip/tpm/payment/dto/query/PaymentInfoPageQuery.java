/*
 * Carries the filter criteria for listing payment records, adding payment-specific filters to the
 * fields inherited from BaseQueryDTO; Lombok generates the accessors, and the Schema annotations
 * document each field in the OpenAPI description.
 */
package com.renrelin.sip.tpm.payment.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Because callSuper is true, equals and hashCode also compare the inherited BaseQueryDTO fields,
 * so queries differing only there are unequal.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(description = "付款列表查询DTO")
public class PaymentInfoPageQuery extends BaseQueryDTO {

    @Schema(description = "付款单号")
    private String paymentCode;

    @Schema(description = "业务类型")
    private String businessType;

    @Schema(description = "核销方式")
    private String paymentMethod;

    @Schema(description = "收款方模糊查询")
    private String payToSearch;

    /**
     * The applicant can be filtered by name here or by numeric ID through applyUserId.
     */
    @Schema(description = "申请人")
    private String applyUserName;

    @Schema(description = "状态")
    private String status;

    @Schema(description = "组织代码")
    private List<String> hierarchyCodes;

    /**
     * LocalDate carries no time of day, so the range is bounded by whole days.
     */
    @Schema(description = "开始时间")
    private LocalDate startDate;

    @Schema(description = "结束时间")
    private LocalDate endDate;

    @Schema(description = "合同号")
    private String kacCode;

    @Schema(description = "活动号")
    private String activityCode;

    @Schema(description = "创建人")
    private Long createdUserId;

    @Schema(description = "申请人")
    private Long applyUserId;

    @Schema(description = "付款单ID-批量查询")
    private List<Long> idList;

    @Schema(description = "有效状态")
    private List<String> effectiveStatusList;

    /**
     * Replaces the Lombok getter and returns the stored list itself, so changes a caller makes to
     * it change this query.
     */
    public List<Long> getIdList() {
        return idList;
    }

}
