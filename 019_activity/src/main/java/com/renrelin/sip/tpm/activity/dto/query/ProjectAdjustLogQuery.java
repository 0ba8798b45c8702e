/*
 * Holds the parameters for listing a project's change-comparison records, identified by project
 * id, project code or project term code.
 */
package com.renrelin.sip.tpm.activity.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "通用方案变更对比列表查询参数")
public class ProjectAdjustLogQuery extends BaseQueryDTO {


	@Schema(title = "方案id")
	private Long projectId;

	@Schema(title = "方案编码")
	private String projectCode;

	@Schema(title = "方案条款编码")
	private String projectItemCode;
}
