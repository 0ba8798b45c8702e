/*
 * Persistent row that links a company's fund project to a contract policy for a given year, stored
 * in rebate_fund_policy_mapping through MyBatis-Plus. fromDTO builds a new entity from the
 * incoming DTO and applies defaults. toVO produces the view object: it starts from the base-entity
 * conversion, then adds the mapping fields and a readable status name.
 */
package com.renrelin.sip.contract.domain.rebate.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.contract.dto.RebateFundPolicyMappingDTO;
import com.renrelin.sip.contract.vo.RebateFundPolicyMappingVO;
import com.renrelin.sip.enums.BaseStatus;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 返利资金项目费用政策匹配表
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "rebate_fund_policy_mapping", autoResultMap = true)
public class RebateFundPolicyMapping extends BaseEntity {

    /** 年 */
    private Integer year;

    /** 公司代码 */
    private String companyCode;

    /** 公司名称 */
    private String companyName;

    /** 资金项目代码 */
    private String fundProjectCode;

    /** 资金项目名称 */
    private String fundProjectName;

    /** 合同政策代码 */
    private String contractPolicyCode;

    /** 合同政策名称 */
    private String contractPolicyName;

    /** 状态 */
    private BaseStatus status;

    /** 备注 */
    private String remark;

    /**
     * 从 DTO 创建实体
     */
    public static RebateFundPolicyMapping fromDTO(RebateFundPolicyMappingDTO dto) {
        // The DTO must be non-null. Every field is set explicitly rather than by reflection, so a
        // field added to both classes needs its own line here too.
        RebateFundPolicyMapping entity = new RebateFundPolicyMapping();
        entity.setId(dto.getId());
        entity.setYear(dto.getYear());
        entity.setCompanyCode(dto.getCompanyCode());
        entity.setCompanyName(dto.getCompanyName());
        entity.setFundProjectCode(dto.getFundProjectCode());
        entity.setFundProjectName(dto.getFundProjectName());
        entity.setContractPolicyCode(dto.getContractPolicyCode());
        entity.setContractPolicyName(dto.getContractPolicyName());
        // A missing status defaults to ENABLED, so a DTO with status null produces an enabled
        // mapping.
        entity.setStatus(dto.getStatus() == null ? BaseStatus.ENABLED : dto.getStatus());
        entity.setRemark(dto.getRemark());
        entity.setBusinessZoneBitmap(dto.getBusinessZoneBitmap());
        // Deleted is always forced to 0, whatever the DTO carried.
        entity.setDeleted(0);
        return entity;
    }

    /**
     * 转换为 VO
     */
    public RebateFundPolicyMappingVO toVO() {
        // Starts from the VO returned by baseEntityToVO, then overwrites or adds the mapping's own
        // fields.
        RebateFundPolicyMappingVO vo = (RebateFundPolicyMappingVO) baseEntityToVO(new RebateFundPolicyMappingVO());
        vo.setId(this.getId());
        vo.setYear(this.year);
        vo.setCompanyCode(this.companyCode);
        vo.setCompanyName(this.companyName);
        vo.setFundProjectCode(this.fundProjectCode);
        vo.setFundProjectName(this.fundProjectName);
        vo.setContractPolicyCode(this.contractPolicyCode);
        vo.setContractPolicyName(this.contractPolicyName);
        vo.setStatus(this.status);
        // statusName is null when status is null, instead of failing on getName.
        vo.setStatusName(this.status == null ? null : this.status.getName());
        vo.setRemark(this.remark);
        return vo;
    }
}
