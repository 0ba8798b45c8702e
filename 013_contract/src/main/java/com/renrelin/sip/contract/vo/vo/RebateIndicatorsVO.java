/*
 * Carries one rebate indicator as a Lombok data object: Lombok generates the accessors, and
 * equals/hashCode also compare the fields inherited from BaseVO. Expense types and manual
 * confirmation models each appear in three forms: a list of codes, a single code and a string of
 * display names. The last three string fields hold the forms used for database table mapping.
 */
package com.renrelin.sip.contract.vo.vo;

import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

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
     * These are the expense type codes as a list; expenseTypeCodes below holds the single-string
     * form used for table mapping.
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


    // ==========以下字段主要用于数据库表映射使用====================

    @Schema(title = "人工确认模型(映射使用)")
    private String rebateManualConfirmModelCodes;

    @Schema(title = "业务单元(映射使用)")
    private String businessZoneIdsText;

    @Schema(title = "费用科目(映射使用)")
    private String expenseTypeCodes;



}
