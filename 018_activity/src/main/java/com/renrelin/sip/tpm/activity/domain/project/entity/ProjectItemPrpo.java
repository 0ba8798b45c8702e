/*
 * Maps one row of project_item_prpo through MyBatis-Plus. Each row is an expense line of a
 * project, with its expense type, cost item, quantity, planned amounts with and without tax, and
 * the ids of attached files. toVo turns the entity into its view object and adds a readable label
 * for the framed-agreement flag.
 */
package com.renrelin.sip.tpm.activity.domain.project.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.tpm.activity.vo.ProjectItemPrpoVO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;

/**
 * autoResultMap lets MyBatis-Plus apply the Jackson type handler on attachmentFileIds when reading
 * rows as well as when writing them, so the JSON column comes back as a List<Long>.
 */
@TableName(value = "project_item_prpo", autoResultMap = true)
@Data
@EqualsAndHashCode(callSuper = true)
public class ProjectItemPrpo extends OtherFieldBaseEntity {

	/**
	 * 项目id
	 */
	@TableField(value = "project_id")
	private Long projectId;

	/**
	 * 费用类型编码
	 */
	@TableField(value = "expense_type_code")
	private String expenseTypeCode;

	/**
	 * 费用类型名称
	 */
	@TableField(value = "expense_type_name")
	private String expenseTypeName;

	/**
	 * 是否框架协议
	 */
	@TableField(value = "framed_agreement")
	private String framedAgreement;

	/**
	 * 费用项编码
	 */
	@TableField(value = "posm_code")
	private String posmCode;

	/**
	 * 费用项名称
	 */
	@TableField(value = "posm_name")
	private String posmName;

	/**
	 * 单位
	 */
	@TableField(value = "unit")
	private String unit;

	/**
	 * 规格型号
	 */
	@TableField(value = "spec")
	private String spec;

	/**
	 *数量
	 */
	@TableField(value = "quantity")
	private Integer quantity;

	/**
	 * 服务内容
	 */
	@TableField(value = "service_content")
	private String serviceContent;

	/**
	 * 需求人
	 */
	@TableField(value = "requester")
	private String requester;

	/**
	 * 提出日期
	 */
	@TableField(value = "request_date")
	private LocalDate requestDate;

	/**
	 * 备注
	 */
	@TableField(value = "remark")
	private String remark;

	/**
	 * 计划TS(含税金额)
	 */
	@TableField(value = "plan_ts_with_tax")
	private BigDecimal planTsWithTax;

	/**
	 * 计提税率
	 */
	@TableField(value = "tax_rate")
	private BigDecimal taxRate;

	/**
	 * 计划TS(未税金额)
	 */
	@TableField(value = "plan_ts_without_tax")
	private BigDecimal planTsWithoutTax;

	/**
	 * 附件ID列表
	 */
	@TableField(value = "attachment_file_ids",typeHandler = JacksonTypeHandler.class)
	private List<Long> attachmentFileIds;

	/**
	 * 明细序号
	 */
	@TableField(value = "detail_index")
	private Integer detailIndex;

	/**
	 * 条款代码
	 */
	private String itemCode;

	/**
	 * Copies the same-named properties into a new ProjectItemPrpoVO, then derives
	 * framedAgreementName from the framedAgreement code that was copied over.
	 */
	public ProjectItemPrpoVO toVo() {
		ProjectItemPrpoVO vo = new ProjectItemPrpoVO();
		BeanUtils.copyProperties(this, vo);
		// Only an exact, case-sensitive match with YES's code gives YES's name. Every other value,
		// unknown codes included, is labelled with NO's name.
		vo.setFramedAgreementName(StringUtils.equals(YesOrNo.YES.getCode(), vo.getFramedAgreement()) ?
				YesOrNo.YES.getName() : YesOrNo.NO.getName());
		return vo;
	}
}
