/*
 * Holds the query criteria and header values for closure item templates as a plain Lombok bean
 * with generated accessors, constructors and builder. No field has a default or any validation, so
 * a criterion that is not set stays null.
 */
package com.renrelin.sip.closure.dto.query;

import com.renrelin.sip.closure.dto.ActivityClosureItemTemplateStoreDto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The builder needs an all-argument constructor, and the explicit no-argument constructor would
 * otherwise stop Lombok from generating one, so both constructors are declared.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ActivityClosureItemTemplateQuery {

	/**
	 * The documented values are activity and soldTo, from the closure_method dictionary, but any
	 * string is accepted.
	 */
	@Schema( description = "结案方式 字典:closure_method by活动：activity、by 经销商：soldTo")
	private String closureMethod;

	@Schema( title = "方案编码")
	private String projectCode;

	@Schema( title = "活动编码")
	private String activityCode;

	@Schema( title = "活动明细编码")
	private List<String> activityItemCodeList;

	@Schema( title ="部分结案门店清单")
	private List<ActivityClosureItemTemplateStoreDto> partialStoreList;

	@Schema( title ="结案单号" )
	private String closureCode;

	@Schema( description ="核销方式")
	private String paymentMethod;

	@Schema( description ="核销方式名称")
	private String paymentMethodName;

	@Schema( description ="结案税率")
	private BigDecimal taxRate;

	@Schema( title ="活动名称" )
	private String activityName;

	@Schema( title ="方案名称" )
	private String projectName;

	@Schema( title ="活动开始时间" )
	private LocalDate activityStartDate;

	@Schema( title ="活动结束时间" )
	private LocalDate activityEndDate;

	@Schema( title ="经销商编码" )
	private String soldToCode;

	@Schema( title ="经销商名称" )
	private String soldToName;

	/**
	 * Its schema marks it as a fuzzy match on code or name, kept apart from the exact soldToCode.
	 */
	@Schema( title ="经销商编码/名称(模糊)" )
	private String soldToCodeOrName;

	@Schema( title ="系统/平台" )
	private String accountGroupCode;

	@Schema( title ="系统/平台(模糊)" )
	private String accountGroupCodeOrName;

	@Schema( title ="供应商" )
	private String vendorCode;

	@Schema( description ="成本中心编码")
	private String costCenterCode;
}
