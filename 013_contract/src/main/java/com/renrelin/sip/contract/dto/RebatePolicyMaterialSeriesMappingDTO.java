/*
 * Carries one mapping between a contract policy and a brand or product series for saving. The
 * mapping is scoped by configuration year and legal company, and each party is given as a code
 * with its display name. Lombok generates the accessors, and equals/hashCode also cover the
 * inherited BaseBusinessZonePojo fields.
 */
package com.renrelin.sip.contract.dto;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @description 合同政策与产品系列关系保存DTO
 **/
@Schema(title = "合同政策产品系列关系保存DTO")
@Data
@EqualsAndHashCode(callSuper = true)
public class RebatePolicyMaterialSeriesMappingDTO extends BaseBusinessZonePojo {

    @Schema(title = "主键id，更新时必填")
    private Long id;

    /**
     * Integer rather than int, so the year can stay null when it is not supplied.
     */
    @Schema(title = "配置年份")
    private Integer year;

    @Schema(title = "法人公司编码")
    private String companyCode;

    @Schema(title = "法人公司名称")
    private String companyName;

    @Schema(title = "合同政策编码")
    private String contractPolicyCode;

    @Schema(title = "合同政策名称")
    private String contractPolicyName;

    @Schema(title = "品牌/产品系列编码")
    private String materialSeriesCode;

    @Schema(title = "品牌/产品系列名称")
    private String materialSeriesName;

    @Schema(title = "状态（BaseStatus）")
    private BaseStatus status;

    @Schema(title = "备注")
    private String remark;
}
