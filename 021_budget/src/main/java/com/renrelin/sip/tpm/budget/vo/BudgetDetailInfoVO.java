/*
 * Holds the header of one budget document for a detail view: its code, year, applicant, submit
 * time, remark, template name and attached files. Because of @EqualsAndHashCode(callSuper = true),
 * the fields inherited from BaseVO take part in equals and hashCode along with these fields.
 */
package com.renrelin.sip.tpm.budget.vo;

import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 预算基本信息 描述信息VO
 * </p>
 *
 */
@Data
@Schema(title = "预算详情VO")
@EqualsAndHashCode(callSuper = true)
public class BudgetDetailInfoVO extends BaseVO {

    /**
     * The id has no null check here. Two objects with null ids are still equal if all their other
     * fields, including the inherited ones, match.
     */
    @Schema(title = "id")
    private Long id;

    /**
     * 单号
     */
    @Schema(title = "单号")
    private String businessCode;

    /**
     * 预算年
     */
    @Schema(title = "预算年")
    private String budgetYear;

    /**
     * 申请人id
     */
    @Schema(title = "申请人id")
    private Long applyUserId;

    /**
     * 申请人
     */
    @Schema(title = "申请人")
    private String applyUserName;

    /**
     * 提交日期
     */
    @Schema(title = "提交日期")
    private LocalDateTime applyTime;

    /**
     * 备注
     */
    @Schema(title = "备注")
    private String remark;

    /**
     * 预算模板
     */
    @Schema(title = "预算模板")
    private String budgetTemplate;

    /**
     * 附件
     */
    @Schema(title = "附件")
    private List<FileInfoVO> fileInfoVOList;


}
