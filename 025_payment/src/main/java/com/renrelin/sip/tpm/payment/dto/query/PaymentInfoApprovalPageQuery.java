/*
 * Carries the filter, keyword and sort fields for a paged search of payment approvals, adding them
 * to the shared query base, with accessors, equals and hashCode generated by Lombok and the
 * parent's fields included in equality.
 */
package com.renrelin.sip.tpm.payment.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 付款审批查询DTO
 */
@Schema(title = "付款审批查询DTO")
@Data
@EqualsAndHashCode(callSuper = true)
public class PaymentInfoApprovalPageQuery extends BaseQueryDTO {

    @Schema(title = "付款单号")
    private String paymentCode;

    @Schema(title = "业务类型")
    private String businessType;

    @Schema(title = "核销方式")
    private String paymentMethod;

    @Schema(title = "收款方模糊查询")
    private String payToSearch;

    @Schema(title = "申请人")
    private String applyUserName;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "组织代码")
    private List<String> hierarchyCodes;

    /**
     * Both date bounds are LocalDate, so they hold a day without a time of day.
     */
    @Schema(title = "开始时间")
    private LocalDate startDate;

    @Schema(title = "结束时间")
    private LocalDate endDate;

    @Schema(title = "合同号")
    private String kacCode;

    @Schema(title = "活动号")
    private String activityCode;

    @Schema(title = "付款单ID-批量查询")
    private List<Long> idList;

    @Schema(title = "有效状态")
    private List<String> effectiveStatusList;

    @Schema(title = "搜索 收款方名称,收款方编码,申请人模糊搜索")
    private String keyword;

    @Schema(title = "排序字段")
    private String sortField;

    /**
     * Holds free text; nothing here restricts it to the DESC and ASC the schema title names.
     */
    @Schema(title = "排序 DESC ASC")
    private String sort;

    /**
     * Held as a String rather than a boolean, so any text can be set.
     */
    @Schema(title = "是否曾拒绝审批")
    private String isReject;

    public List<Long> getIdList() {
        return idList;
    }
}
