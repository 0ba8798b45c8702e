/*
 * Carries the fields for saving a rebate indicator: code, name, type, remark and two lists of
 * codes. Lombok generates the accessors, and equals/hashCode also include the inherited
 * BaseBusinessZonePojo fields.
 */
package com.renrelin.sip.contract.dto;

import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @description 指标保存DTO
 **/
@Schema(title = "指标保存DTO")
@Data
@EqualsAndHashCode(callSuper = true)
public class RebateIndicatorsDTO extends BaseBusinessZonePojo {

    /**
     * Its schema title says a set id marks an update and a missing one a new indicator; this class
     * only carries the value.
     */
    @Schema(title = "指标id(判断更新还是新增)")
    private Long id;

    @Schema(title = "指标编码")
    private String rebateIndicatorsCode;

    @Schema(title = "指标名称")
    private String rebateIndicatorsName;

    @Schema(title = "指标类型")
    private String rebateIndicatorsType;

    /**
     * No validation annotation is set, so a null or empty list is accepted here.
     */
    @Schema(title = "费用科目编码")
    private List<String> expenseTypeCodeList;

    @Schema(title = "人工确认模型")
    private List<String> rebateManualConfirmModelCodeList;

    @Schema(title = "备注")
    private String remark;

}
