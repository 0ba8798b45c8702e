/*
 * Carries one rebate indicator's data. Lombok generates the accessors and toString, and an
 * equals/hashCode that also compares the fields inherited from BaseVO. Several settings appear
 * both as a code list and as text fields, and nothing in this class converts between the two
 * forms.
 */
package com.renrelin.sip.contract.vo;

import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * description: 返利指标VO
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RebateIndicatorsVO extends BaseVO {

    @Schema(title = "指标编码")
    private String rebateIndicatorsCode;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "状态名称")
    private String statusName;

    @Schema(title = "指标名称")
    private String rebateIndicatorsName;

    @Schema(title = "指标类型")
    private String rebateIndicatorsType;

    @Schema(title = "指标类型名称")
    private String rebateIndicatorsTypeName;

    @Schema(title = "业务单元名称")
    private String businessZoneNames;

    @Schema(title = "费用科目名称")
    private String expenseTypeNames;

    /**
     * The expense type codes as a list; its setter does not update the single-code or names
     * fields.
     */
    @Schema(title = "费用科目集合")
    private List<String> expenseTypeCodeList;

    @Schema(title = "费用科目code")
    private String expenseTypeCode;

    @Schema(title = "人工确认模型名称")
    private String rebateManualConfirmModelNames;

    @Schema(title = "人工确认模型列表")
    private List<String> rebateManualConfirmModelCodeList;

    @Schema(title = "人工确认模型code")
    private String rebateManualConfirmModelCode;

    @Schema(title = "描述")
    private String remark;

    /**
     * Text form of the manual confirmation model codes, set separately from the list field.
     */
    @Schema(title = "人工确认模型(映射使用)")
    private String rebateManualConfirmModelCodes;

    @Schema(title = "业务单元(映射使用)")
    private String businessZoneIdsText;

    @Schema(title = "费用科目(映射使用)")
    private String expenseTypeCodes;

    /**
     * Judgement conditions, each held as a CommonVO; null until set, since there is no
     * initializer.
     */
    @Schema(title = "指标判断条件")
    private List<CommonVO> confirmJudge;
}
