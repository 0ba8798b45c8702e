/*
 * Holds the agreement settings attached to a project, mapped to the project_agreement_template
 * table, and converts them to and from transport types. Incoming DTOs become entities through
 * toEntity, and stored entities go out as VOs through toVO. Both conversions use Spring's
 * BeanUtils property copying, which matches properties by name and compatible type only.
 */
package com.renrelin.sip.tpm.activity.domain.project.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.tpm.activity.dto.ProjectAgreementTemplateDTO;
import com.renrelin.sip.tpm.activity.vo.ProjectAgreementTemplateVO;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.beans.BeanUtils;

/**
 * 方案协议模板
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("project_agreement_template")
public class ProjectAgreementTemplate extends BaseEntity implements Serializable {

    /**
     * 方案id
     */
    private Long projectId;

    /**
     * 方案code
     */
    private String projectCode;

    /**
     * 费用类型代码
     */
    private String expenseTypeCode;

    /**
     * 费用条件代码
     */
    private String expenseConditionCode;

    /**
     * 是否签订合同
     */
    private Boolean isSignContract;

    /**
     * 签订开始日期
     */
    private LocalDate signStartDate;

    /**
     * 签订结束日期
     */
    private LocalDate signEndDate;

    /**
     * 付款申请结束日期
     */
    private LocalDate paymentApplyEndDate;
    /**
     * 优惠券使用结束日期
     */
    private LocalDate useCouponEndDate;

    private LocalDateTime systemLastModified;
    /**
     * 是否发送过sfa
     */
    private Integer sendSfa;

    public static ProjectAgreementTemplate toEntity(ProjectAgreementTemplateDTO dto) {
        ProjectAgreementTemplate entity = new ProjectAgreementTemplate();
        // Entity properties with no matching readable property on the DTO keep their default of
        // null.
        BeanUtils.copyProperties(dto, entity);
        return entity;
    }

    public ProjectAgreementTemplateVO toVO() {
        ProjectAgreementTemplateVO projectAgreementTemplateVO = new ProjectAgreementTemplateVO();
        BeanUtils.copyProperties(this, projectAgreementTemplateVO);
        // The id is set explicitly from the inherited getter after copying, so the VO always
        // carries this entity's id.
        projectAgreementTemplateVO.setId(this.getId());
        return projectAgreementTemplateVO;
    }
}
