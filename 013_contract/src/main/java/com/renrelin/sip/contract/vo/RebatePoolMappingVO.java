/*
 * Carries one rebate-pool mapping row: for a year and legal company, it ties a rebate type and a
 * policy category to a contract policy and a brand or product series. Each code field has a name
 * field beside it as a plain string. Lombok generates the accessors, and equality also covers
 * BaseVO's fields.
 */
package com.renrelin.sip.contract.vo;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @Description 返利池映射配置VO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "返利池映射配置VO")
public class RebatePoolMappingVO extends BaseVO {

    /**
     * Boxed Integer, so a year that is not given stays null rather than defaulting to zero.
     */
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

    /**
     * The enum value and statusName are set independently; this class keeps no link between them.
     */
    @Schema(title = "状态（BaseStatus）")
    private BaseStatus status;

    @Schema(title = "状态名称")
    private String statusName;

    @Schema(title = "备注")
    private String remark;
}
