/*
 * Request body for one expense line of a common activity, checked by Jakarta Bean Validation when
 * a caller triggers it, for example with @Valid on the enclosing parameter. Most fields come in
 * code/name pairs: the codes carry constraints and the names carry none. Nested brand lists, split
 * lists and the extension object are validated through cascading @Valid. Lombok @Data generates
 * the getters, setters, equals, hashCode and toString.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * 通用活动费用明细入参
 */
@Schema(title = "通用活动费用明细入参", description = "通用活动费用明细入参")
@Data
public class CommonActivityItemDTO {

    /**
     * No constraint sits on this field, so the rule that it is empty when adding and present when
     * editing is not checked at this level.
     */
    @Schema(title = "明细ID，新增为空，编辑必传", description = "明细ID，新增为空，编辑必传")
    private Long id;

    @Schema(title = "活动ID", description = "活动ID")
    private Long activityId;

    @Schema(title = "序号", description = "序号", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotNull(message = "序号不能为空")
    private Integer index;

    @Schema(title = "经销商编码", description = "经销商编码")
    @NotBlank(message = "经销商编码不能为空")
    private String soldToCode;

    @Schema(title = "经销商名称", description = "经销商名称")
    private String soldToName;

    @Schema(title = "活动参与品牌列表", description = "活动参与品牌列表")
    @NotEmpty(message = "活动参与品牌不能为空")
    @Valid
    private List<CodeNameDTO> materialSeriesCodeList;

    @Schema(title = "活动类型编码", description = "活动类型编码")
    @NotBlank(message = "活动类型编码不能为空")
    private String activityTypeCode;

    @Schema(title = "活动类型名称", description = "活动类型名称")
    private String activityTypeName;

    @Schema(title = "项目预算编码", description = "项目预算编码")
    @NotBlank(message = "项目预算编码不能为空")
    private String budgetTypeCode;

    @Schema(title = "项目预算名称", description = "项目预算名称")
    private String budgetTypeName;

    @Schema(title = "财务预算项目编码", description = "财务预算项目编码")
    @NotBlank(message = "财务预算项目编码不能为空")
    private String expenseTypeCode;

    @Schema(title = "财务预算项目名称", description = "财务预算项目名称")
    private String expenseTypeName;

    @Schema(title = "承诺项目", description = "承诺项目")
    @NotBlank(message = "承诺项目不能为空")
    private String commitmentItem;

    @Schema(title = "承诺项目名称", description = "承诺项目名称")
    private String commitmentItemName;

    @Schema(title = "预算部门编码", description = "预算部门编码")
    @NotBlank(message = "预算部门编码不能为空")
    private String budgetOwnerCode;

    @Schema(title = "预算部门名称", description = "预算部门名称")
    private String budgetOwnerName;

    @Schema(title = "预算虚拟部门编码", description = "预算虚拟部门编码")
    private String budgetOwnerVirtualCode;

    @Schema(title = "预算虚拟部门名称", description = "预算虚拟部门名称")
    private String budgetOwnerVirtualName;

    @Schema(title = "费用使用部门编码", description = "费用使用部门编码")
    private String hierarchyCode;

    @Schema(title = "费用使用部门名称", description = "费用使用部门名称")
    private String hierarchyName;

    @Schema(title = "渠道编码", description = "渠道编码")
    private String channelCode;

    @Schema(title = "渠道名称", description = "渠道名称")
    private String channelName;

    @Schema(title = "核销方式", description = "核销方式")
    @NotBlank(message = "核销方式不能为空")
    private String paymentMethod;

    @Schema(title = "核销方式名称", description = "核销方式名称")
    private String paymentMethodName;

    /**
     * Only null is rejected, so zero or negative amounts and any scale pass validation.
     */
    @Schema(title = "申请金额（未税）", description = "申请金额（未税）")
    @NotNull(message = "申请金额不能为空")
    private BigDecimal amountWithoutTax;

    @Schema(title = "品牌拆分明细列表", description = "品牌拆分明细列表")
    @Valid
    private List<CommonActivityItemSeriesSplitDTO> seriesSplitList;

    /**
     * A null value passes, and a present object is validated by its own constraints.
     */
    @Schema(title = "费用明细扩展信息", description = "费用明细扩展信息，对应 activity_item_extend 表")
    @Valid
    private CommonActivityItemExtendDTO itemExtend;

}
