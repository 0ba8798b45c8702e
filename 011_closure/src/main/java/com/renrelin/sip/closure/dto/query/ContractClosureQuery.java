/*
 * Carries the filter criteria for searching contract closure records: status, closure type, codes,
 * a date range, applicant, dealer and payment method, plus organisation codes and a user id.
 * Lombok generates the getters, setters and toString, and its equals and hashCode also include the
 * fields inherited from BaseQueryDTO, so two queries match only if the base fields match as well.
 */
package com.renrelin.sip.closure.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ContractClosureQuery extends BaseQueryDTO {

    @Schema(title = "菜单code")
    private String functionCode;

    /**
     * [看 enums包 的 ContractClosureStatusEnum类]
     * Closure_no - 未结案
     * Open - 草稿
     * Pending - 结案中,审批中
     * Approved - 已结案,已审批
     * Rejected - 已拒绝
     * Suspend - 已挂起
     */
    @Schema(title = "状态")
    private String status;

    @Schema(title = "结案类型")
    private String closureType;

    @Schema(title = "结案单号")
    private String closureCode;

    @Schema(title = "原业务单据号")
    private String originalBusinessCode;

    @Schema(title = "原业务单据名称")
    private String originalBusinessName;

    @Schema(title = "开始时间")
    private LocalDate startDate;

    @Schema(title = "开始时间")
    private LocalDate endDate;

    @Schema(title = "申请人")
    private String applyUserName;

    /**
     * A list, so several organisation codes can be supplied in one query.
     */
    @Schema(title = "组织code")
    private List<String> hierarchyCodes;

    @Schema(title = "用户id")
    private Long userId;

    @Schema(description = "经销商编码")
    private String soldToCode;
    @Schema(description = "经销商名称")
    private String soldToName;
    @Schema(description = "核销方式")
    private String paymentMethod;

    /**
     * The hidden flag keeps this field out of the generated OpenAPI schema, so clients never see
     * it documented.
     */
    @Schema(title = "业务单元查询sql", hidden = true)
    private String businessZoneIdQuerySql;

}
