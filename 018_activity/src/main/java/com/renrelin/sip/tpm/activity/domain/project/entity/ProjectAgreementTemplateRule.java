/*
 * Holds one agreement template rule stored in table project_agreement_template_rule and converts
 * it to and from its DTO and VO forms. Both conversions use Spring's BeanUtils.copyProperties,
 * which copies only properties whose names and types match.
 */
package com.renrelin.sip.tpm.activity.domain.project.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.tpm.activity.dto.ProjectAgreementTemplateRuleDTO;
import com.renrelin.sip.tpm.activity.vo.ProjectAgreementTemplateRuleVO;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.beans.BeanUtils;

@TableName("project_agreement_template_rule")
@Data
@EqualsAndHashCode(callSuper = true)
public class ProjectAgreementTemplateRule extends BaseEntity implements Serializable
{

	public static ProjectAgreementTemplateRule toEntity(final ProjectAgreementTemplateRuleDTO dto) {
		final ProjectAgreementTemplateRule entity = new ProjectAgreementTemplateRule();
		// The copy is shallow and matches by property name, so DTO fields with no same-named
		// entity property stay null here; a null dto makes copyProperties throw.
		BeanUtils.copyProperties(dto, entity);
		return entity;
	}

	public ProjectAgreementTemplateRuleVO toVO() {
		ProjectAgreementTemplateRuleVO projectAgreementTemplateRuleVO = new ProjectAgreementTemplateRuleVO();
		BeanUtils.copyProperties(this, projectAgreementTemplateRuleVO);
		// copyProperties cannot fill ruleId from the inherited id because the names differ, so the
		// primary key is assigned by hand after the bulk copy.
		projectAgreementTemplateRuleVO.setRuleId(this.getId());
		return projectAgreementTemplateRuleVO;
	}
	private Long templateId;
	private String ruleName;
	/**
	 * All bounds and flags are boxed types, so any of them may be null after a copy from a DTO
	 * that left them unset.
	 */
	private Integer minQuantity;
	private Integer maxQuantity;
	private BigDecimal srp;
	private BigDecimal minAmount;
	private BigDecimal maxAmount;
	private Boolean isQuantity;

	private Boolean isSrp;

	private Boolean isAmount;

	private String displayTypeCode;

	private String displayTypeMaterialCode;

	private String unit;

	private Boolean isMustSign;

}
