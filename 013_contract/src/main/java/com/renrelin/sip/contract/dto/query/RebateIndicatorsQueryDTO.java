/*
 * Holds search criteria for rebate indicator definitions: code, name and type as single values,
 * and expense type and manual confirmation model codes as lists of codes.
 */
package com.renrelin.sip.contract.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "返利指标查询参数")
public class RebateIndicatorsQueryDTO extends BaseQueryDTO {
	@Schema(title = "指标编码")
	private String rebateIndicatorsCode;

	@Schema(title = "指标名称")
	private String rebateIndicatorsName;

	@Schema(title = "指标类型")
	private String rebateIndicatorsType;

	@Schema(title = "费用科目编码")
	private List<String> expenseTypeCodeList;

	@Schema(title = "人工确认模型")
	private List<String> rebateManualConfirmModelCodeList;


	/**
	 * Marked hidden, so this SQL string is omitted from the published API schema.
	 */
	@Schema(title = "业务单元查询sql", hidden = true)
	private String businessZoneIdQuerySql;

}
