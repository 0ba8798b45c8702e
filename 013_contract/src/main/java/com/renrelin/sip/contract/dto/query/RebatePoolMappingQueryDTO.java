/*
 * Carries the same kind of optional fields as the material-series mapping query, plus a rebate
 * type code and a policy category code; Lombok supplies the accessors, and its equals and hashCode
 * include the state inherited from BaseQueryDTO.
 */
package com.renrelin.sip.contract.dto.query;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "返利池映射配置查询参数")
public class RebatePoolMappingQueryDTO extends BaseQueryDTO {

	@Schema(title = "配置年份")
	private Integer year;

	@Schema(title = "法人公司编码")
	private String companyCode;

	@Schema(title = "法人公司名称")
	private String companyName;

	@Schema(title = "返利类型编码")
	private String rebateTypeCode;

	@Schema(title = "政策大类编码")
	private String policyCategoryCode;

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
	 * Hidden from the generated OpenAPI schema, so it is not documented to API clients, yet it
	 * stays readable and settable through the Lombok accessors.
	 */
	@Schema(title = "业务单元查询sql", hidden = true)
	private String businessZoneIdQuerySql;

}
