/*
 * Holds the filter for the sell-through mapping configuration list, on top of BaseQueryDTO. It
 * covers year, legal company, fund project and contract policy, each as a code plus a name, and a
 * BaseStatus. The businessZoneIdQuerySql field is hidden from the generated docs.
 */
package com.renrelin.sip.contract.dto.query;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 动销映射配置查询参数
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "动销映射配置查询参数")
public class RebateFundPolicyMappingQueryDTO extends BaseQueryDTO {

	/**
	 * An Integer year, unlike the String year in PaymentAnnualContractQuery.
	 */
	@Schema(title = "配置年份")
	private Integer year;

	@Schema(title = "法人公司编码")
	private String companyCode;

	@Schema(title = "法人公司名称")
	private String companyName;

	@Schema(title = "基金项目编码")
	private String fundProjectCode;

	@Schema(title = "基金项目名称")
	private String fundProjectName;

	@Schema(title = "合同政策编码")
	private String contractPolicyCode;

	@Schema(title = "合同政策名称")
	private String contractPolicyName;

	@Schema(title = "状态（BaseStatus）")
	private BaseStatus status;

	@Schema(title = "业务单元查询sql", hidden = true)
	private String businessZoneIdQuerySql;
}
