/*
 * Holds the request fields shared by activity payloads and is generic over the expense-item type,
 * so each subclass fixes its own item DTO. The Bean Validation annotations take effect only when a
 * validator is run on the object. They then reject requests whose name, dates, remark or item list
 * are missing, or whose name or remark are too long. Equality and hashing also include the
 * superclass state.
 */
package com.renrelin.sip.tpm.activity.dto.base;

import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Getter
@Setter
@NoArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = true)
@Schema(title = "活动公共入参", description = "活动公共入参")
public abstract class BaseActivityDTO<I extends CommonActivityItemDTO> extends BaseBusinessZonePojo {

    @Schema(title = "主键ID，新增为空，编辑必传", description = "主键ID，新增为空，编辑必传")
    private Long id;

    @Schema(title = "活动编码", description = "活动编码")
    private String activityCode;

    @Schema(title = "活动大类", description = "活动大类")
    private String type;

    @Schema(title = "关联方案编码", description = "关联方案编码")
    private String projectCode;

    @Schema(title = "关联方案名称", description = "关联方案名称")
    private String projectName;

    @Schema(title = "项目主题编码", description = "项目主题编码")
    private String projectThemeCode;

    @Schema(title = "项目主题名称", description = "项目主题名称")
    private String projectThemeName;

    /**
     * NotBlank rejects null, empty and whitespace-only names. Length counts characters, so a
     * 100-character name passes and a 101-character name fails.
     */
    @Schema(title = "活动名称", description = "活动名称")
    @NotBlank(message = "活动名称不能为空")
    @Length(max = 100, message = "活动名称长度不能超过100个字符")
    private String activityName;

    @Schema(title = "活动开始日期", description = "活动开始日期")
    @NotNull(message = "活动开始日期不能为空")
    private LocalDate activityStartDate;

    /**
     * Both dates are LocalDate, so the activity period carries no time of day or time zone.
     */
    @Schema(title = "活动结束日期", description = "活动结束日期")
    @NotNull(message = "活动结束日期不能为空")
    private LocalDate activityEndDate;

    /**
     * BigDecimal keeps the tax-exclusive total as an exact decimal, with no binary floating-point
     * rounding.
     */
    @Schema(title = "申请费用合计（未税）", description = "申请费用合计（未税）")
    private BigDecimal applyAmountWithoutTax;

    @Schema(title = "申请人ID", description = "申请人ID")
    private Long applyUserId;

    @Schema(title = "申请人名称", description = "申请人名称")
    private String applyUserName;

    @Schema(title = "申请人公司编码", description = "申请人公司编码")
    private String applyCompanyCode;

    @Schema(title = "申请人公司名称", description = "申请人公司名称")
    private String applyCompanyName;

    @Schema(title = "申请人部门编码", description = "申请人部门编码")
    private String applyDeptCode;

    @Schema(title = "申请人部门名称", description = "申请人部门名称")
    private String applyDeptName;

    @Schema(title = "申请时间", description = "申请时间")
    private LocalDateTime applyTime;

    /**
     * Uses the same blank rule as the activity name, with a 1000-character cap.
     */
    @Schema(title = "申请事由", description = "申请事由")
    @NotBlank(message = "申请事由不能为空")
    @Length(max = 1000, message = "申请事由长度不能超过1000个字符")
    private String remark;

    /**
     * Has no constraint, so both a null list and an empty list are accepted.
     */
    @Schema(title = "附件表ID列表", description = "附件表ID列表")
    private List<String> attachmentFileIds;

    /**
     * Valid cascades validation into each item, so a violation in any one item fails the whole
     * request. NotEmpty rejects both a null list and an empty list.
     */
    @Schema(title = "费用明细列表", description = "费用明细列表")
    @Valid
    @NotEmpty(message = "费用明细列表不能为空")
    private List<I> activityItemList;

    @Schema(title = "单据状态", description = "单据状态")
    private String status;

    /**
     * The boxed Boolean means a request that omits this flag yields null, not false.
     */
    @Schema(title = "保存后是否立即提交", description = "保存后是否立即提交")
    private Boolean submitAfterSave;
}
