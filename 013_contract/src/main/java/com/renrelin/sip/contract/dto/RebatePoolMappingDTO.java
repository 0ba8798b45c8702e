/*
 * Holds one rebate pool mapping row to be saved. The row has a configuration year and a legal
 * company, then a rebate type, a policy category, a contract policy and a material series, each as
 * a code plus a name, along with a BaseStatus and a remark. It extends BaseBusinessZonePojo, and
 * @EqualsAndHashCode(callSuper = true) adds the inherited fields to equals and hashCode.
 */
package com.renrelin.sip.contract.dto;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 返利池映射配置DTO
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Schema(title = "返利池映射配置保存DTO")
public class RebatePoolMappingDTO extends BaseBusinessZonePojo {

    /**
     * The schema note makes this required for updates, but no validation in this class enforces
     * it.
     */
    @Schema(title = "主键id，更新时必填")
    private Long id;

    @Schema(title = "配置年份")
    private Integer year;

    @Schema(title = "法人公司编码")
    private String companyCode;

    @Schema(title = "法人公司名称")
    private String companyName;

    @Schema(title = "返利类型编码")
    private String rebateTypeCode;

    @Schema(title = "返利类型名称")
    private String rebateTypeName;

    @Schema(title = "政策大类编码")
    private String policyCategoryCode;

    @Schema(title = "政策大类名称")
    private String policyCategoryName;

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
