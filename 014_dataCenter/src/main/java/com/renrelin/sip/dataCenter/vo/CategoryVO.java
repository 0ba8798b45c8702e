/*
 * Holds one category record, with audit, tenant and spare text fields, and @Schema titles describe
 * each field for the API docs. Lombok's @Data generates the accessors, equals, hashCode and
 * toString. The children list holds instances of this same class, so one object can carry a
 * subtree, and the status name is derived from status.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.enums.BaseStatus;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * @Description 品类基础数据 VO
 * @ClassName CategoryVO
 */
@Data
public class CategoryVO implements Serializable {

	@Schema(title = "id")
	private Long id;

	@Schema(title = "品类代码")
	private String categoryCode;

	@Schema(title = "品类名称")
	private String categoryLocalName;

	@Schema(title = "品类英文名称")
	private String categoryEngName;

	@Schema(title = "层级")
	private Integer level;

	@Schema(title = "上级节点")
	private String parentCode;

	@Schema(title = "状态")
	private BaseStatus status;

	@Schema(title = "状态名称")
	private String statusName;

	@Schema(title = "排序")
	private Integer sortId;

	@Schema(title = "创建人ID")
	private Long createdUserId;

	@Schema(title = "创建人名称")
	private String createdUserName;

	@Schema(title = "创建时间")
	private LocalDateTime createdTime;

	@Schema(title = "更新人ID")
	private Long lastModifiedUserId;

	@Schema(title = "更新人ID")
	private String lastModifiedUserName;

	@Schema(title = "更新时间")
	private LocalDateTime lastModifiedTime;

	@Schema(title = "租户id")
	private Long tenantId;

	@Schema(title = "预留字段1")
	private String otherField1;

	@Schema(title = "预留字段2")
	private String otherField2;

	@Schema(title = "预留字段3")
	private String otherField3;

	@Schema(title = "预留字段4")
	private String otherField4;

	@Schema(title = "预留字段5")
	private String otherField5;

	@Schema(title = "预留字段6")
	private String otherField6;

	/**
	 * Nothing initializes this list, so it is null until set.
	 */
	@Schema(title = "子节点")
	private List<CategoryVO> children;

	/**
	 * Declaring this getter stops Lombok from generating its own, so the name is read from status
	 * on each call, ignoring the statusName field, and is null when status is null.
	 */
	public String getStatusName() {
		return status != null ? status.getName() : null;
	}
}
