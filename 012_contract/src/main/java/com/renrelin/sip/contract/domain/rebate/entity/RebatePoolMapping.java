/*
 * Entity for a row of the rebate_pool_mapping table, keyed by year, company, rebate type, policy
 * category, an optional contract policy and a material series. fromDTO builds it from incoming
 * data and fills defaults, and toVO turns it into the view object that callers return.
 */
package com.renrelin.sip.contract.domain.rebate.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.contract.dto.RebatePoolMappingDTO;
import com.renrelin.sip.contract.vo.RebatePoolMappingVO;
import com.renrelin.sip.enums.BaseStatus;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 返利池映射表。
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
@TableName(value = "rebate_pool_mapping", autoResultMap = true)
public class RebatePoolMapping extends BaseEntity {

    /** 年度 */
    private Integer year;
    /** 公司代码 */
    private String companyCode;
    /** 公司名称 */
    private String companyName;
    /** 返利类型代码 */
    private String rebateTypeCode;
    /**
     * Each name field sits next to its code and is copied as given in fromDTO and toVO, never
     * looked up from the code.
     */
    private String rebateTypeName;
    /** 政策类别代码 */
    private String policyCategoryCode;
    private String policyCategoryName;
    /** 可空：无具体政策细则级联 */
    private String contractPolicyCode;
    private String contractPolicyName;
    /** 物料系列编码 */
    private String materialSeriesCode;
    private String materialSeriesName;
    /**
     * Null only if set directly; fromDTO replaces a missing status with ENABLED.
     */
    private BaseStatus status;
    private String remark;

    /**
     * The dto must not be null, since its getters are called at once; id and the business zone
     * bitmap are copied as well.
     */
    public static RebatePoolMapping fromDTO(RebatePoolMappingDTO dto) {
        RebatePoolMapping entity = new RebatePoolMapping();
        entity.setId(dto.getId());
        entity.setYear(dto.getYear());
        entity.setCompanyCode(dto.getCompanyCode());
        entity.setCompanyName(dto.getCompanyName());
        entity.setRebateTypeCode(dto.getRebateTypeCode());
        entity.setRebateTypeName(dto.getRebateTypeName());
        entity.setPolicyCategoryCode(dto.getPolicyCategoryCode());
        entity.setPolicyCategoryName(dto.getPolicyCategoryName());
        entity.setContractPolicyCode(dto.getContractPolicyCode());
        entity.setContractPolicyName(dto.getContractPolicyName());
        entity.setMaterialSeriesCode(dto.getMaterialSeriesCode());
        entity.setMaterialSeriesName(dto.getMaterialSeriesName());
        // A DTO with no status gives ENABLED, while an explicit status such as ENABLED or any
        // other value is kept as sent.
        entity.setStatus(dto.getStatus() == null ? BaseStatus.ENABLED : dto.getStatus());
        entity.setRemark(dto.getRemark());
        entity.setBusinessZoneBitmap(dto.getBusinessZoneBitmap());
        // Always 0 here, whatever the DTO holds, so an entity built from a DTO is marked not
        // deleted.
        entity.setDeleted(0);
        return entity;
    }

    public RebatePoolMappingVO toVO() {
        // The fields set below come after baseEntityToVO, so their values win over anything that
        // call set for the same properties.
        RebatePoolMappingVO vo = baseEntityToVO(new RebatePoolMappingVO());
        vo.setId(this.getId());
        vo.setYear(this.year);
        vo.setCompanyCode(this.companyCode);
        vo.setCompanyName(this.companyName);
        vo.setRebateTypeCode(this.rebateTypeCode);
        vo.setRebateTypeName(this.rebateTypeName);
        vo.setPolicyCategoryCode(this.policyCategoryCode);
        vo.setPolicyCategoryName(this.policyCategoryName);
        vo.setContractPolicyCode(this.contractPolicyCode);
        vo.setContractPolicyName(this.contractPolicyName);
        vo.setMaterialSeriesCode(this.materialSeriesCode);
        vo.setMaterialSeriesName(this.materialSeriesName);
        vo.setStatus(this.status);
        // statusName comes from status.getName(); a null status gives a null name instead of a
        // NullPointerException.
        vo.setStatusName(this.status == null ? null : this.status.getName());
        vo.setRemark(this.remark);
        return vo;
    }
}
