/*
 * Carries one row that links a contract policy to a brand or product series for a given year and
 * legal company, as a Lombok data object; its generated equals and hashCode also compare the
 * fields inherited from BaseVO.
 */
package com.renrelin.sip.contract.vo;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "合同政策产品系列关系VO")
public class RebatePolicyMaterialSeriesMappingVO extends BaseVO {

    /**
     * The year is a boxed Integer, so it can be null when the year is not given, unlike a
     * primitive int.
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

    /**
     * Holds the enum itself; statusName is a separate string that nothing here derives from it.
     */
    @Schema(title = "状态（BaseStatus）")
    private BaseStatus status;

    @Schema(title = "状态名称")
    private String statusName;

    @Schema(title = "备注")
    private String remark;
}
