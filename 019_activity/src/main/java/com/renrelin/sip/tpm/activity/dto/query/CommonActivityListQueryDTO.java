/*
 * Holds the filter criteria for a common activity list query as a Lombok data class, whose equals
 * and hashCode also compare the state inherited from BaseQueryDTO.
 */
package com.renrelin.sip.tpm.activity.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 通用活动列表查询入参
 *
 */
@Schema(title = "通用活动列表查询入参")
@EqualsAndHashCode(callSuper = true)
@Data
public class CommonActivityListQueryDTO extends BaseQueryDTO {
	@Schema(title = "活动编号")
	private String activityCode;
	@Schema(title = "活动名称")
	private String activityName;
	@Schema(title = "方案编号")
	private String projectCode;
	@Schema(title = "方案名称")
	private String projectName;
	@Schema(title = "活动开始日期")
	private LocalDate activityStartDate;
	@Schema(title = "活动结束日期")
	private LocalDate activityEndDate;
	/**
	 * Unlike the single-value fields, this is a list, so one query can pass several activity
	 * category codes; nothing here checks for null, empty or duplicate entries.
	 */
	@Schema(title = "活动分类编码列表")
	private List<String> activityCategoryCodes;

	@Schema(title = "项目主题编码")
	private String projectThemeCode;
}
