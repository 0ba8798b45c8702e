/*
 * Carries one row of a paged list of special projects (专项活动) and holds data only, with no
 * behaviour of its own; Lombok @Data generates its accessors, and the Swagger @Schema titles label
 * each field in the generated API docs.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash code cover the fields inherited from BaseBusinessZonePojo as well as those
 * declared here, because callSuper is true.
 */
@Data
@Schema(title = "专项活动")
@EqualsAndHashCode(callSuper = true)
public class ProjectPageListVO extends BaseBusinessZonePojo {

	@Schema(title = "id")
	private Long id;

	@Schema(title = "状态")
	private String status;

	/**
	 * Has the same schema title as status, so the generated docs show two fields both labelled 状态.
	 */
	@Schema(title = "状态")
	private String statusName;

	@Schema(title = "方案编号")
	private String projectCode;

	@Schema(title = "方案名称")
	private String projectName;

	@Schema(title = "项目主题")
	private String projectTheme;

	@Schema(title = "专项类型")
	private String projectType;

	@Schema(title = "专项类型名称")
	private String projectTypeName;

	/**
	 * Holds a date only, with no time of day, unlike applyTime and publishTime, which are
	 * LocalDateTime.
	 */
	@Schema(title = "开始时间")
	private LocalDate projectStartDate;

	@Schema(title = "结束时间")
	private LocalDate projectEndDate;

	@Schema(title = "申请总金额")
	private BigDecimal totalAmount;

	@Schema(title = "申请人")
	private String applyUserName;

	@Schema(title = "申请时间")
	private LocalDateTime applyTime;

	@Schema(title = "发布人姓名")
	private String publishUserName;

	@Schema(title = "发布时间")
	private LocalDateTime publishTime;

	@Schema(title = "当前审批人")
	private String approvalUserNames;

	@Schema(title = "审批节点")
	private String approvalNode;

	@Schema(title = "审批通过日期")
	private LocalDateTime lastApprovalTime;

	@Schema(title = "是否启用")
	private String isEnable;

	@Schema(title = "可操作按钮")
	private String operationButton;

	@Schema(title = "业务单元")
	private String businessZoneName;


	/**
	 * 活动类型
	 */
	@Schema(title = "活动类型")
	private List<String> activityTypeNames;

	/**
	 * 活动类型编码
	 */
	@Schema(title = "活动类型编码")
	private List<String> activityTypeCodes;
	/**
	 * 活动大类
	 */
	@Schema(title = "活动大类")
	private List<String> activityCategoryNames;

	/**
	 * 活动大类编码
	 */
	@Schema(title = "活动大类编码")
	private List<String> projectCategoryCodes;
}
