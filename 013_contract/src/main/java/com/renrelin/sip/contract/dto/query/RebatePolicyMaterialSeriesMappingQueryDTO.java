/*
 * Bundles optional query fields, each with an OpenAPI schema title, on top of the inherited
 * BaseQueryDTO fields; Lombok generates the accessors, and its equals and hashCode also compare
 * the inherited fields.
 */
package com.renrelin.sip.contract.dto.query;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "合同政策产品系列关系查询参数")
public class RebatePolicyMaterialSeriesMappingQueryDTO extends BaseQueryDTO {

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

	/**
	 * Marked hidden, so the generated OpenAPI documentation omits it, although Lombok still gives
	 * it a public getter and setter.
	 */
	@Schema(title = "业务单元查询sql", hidden = true)
	private String businessZoneIdQuerySql;

}
