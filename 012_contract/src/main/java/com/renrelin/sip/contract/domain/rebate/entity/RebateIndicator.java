/*
 * Persistent per-year rebate indicator configuration for a sold-to party and a rebate type within
 * a company, stored in rebate_indicator through MyBatis-Plus and carrying a version number.
 * fromDTO turns the incoming DTO into a new entity with a default status and the deleted flag
 * cleared. toVO builds the view object from the base-entity conversion plus these fields and a
 * readable status name.
 */
package com.renrelin.sip.contract.domain.rebate.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.contract.dto.RebateIndicatorDTO;
import com.renrelin.sip.contract.vo.RebateIndicatorVO;
import com.renrelin.sip.enums.BaseStatus;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 费用政策返利指标配置
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "rebate_indicator", autoResultMap = true)
public class RebateIndicator extends BaseEntity {

    /** 年 */
    private Integer year;

    /** 公司代码 */
    private String companyCode;

    /** 公司名称 */
    private String companyName;

    /** 售达方代码 */
    private String soldToCode;

    /** 售达方本地名称 */
    private String soldToLocalName;

    /** SAP代码 */
    private String sapCode;

    /** 返利类型代码 */
    private String rebateTypeCode;

    /** 返利类型名称 */
    private String rebateTypeName;

    /** 版本号 */
    private Integer versionNo;

    /** 状态 */
    private BaseStatus status;

    /** 备注 */
    private String remark;

    /**
     * 从 DTO 创建实体
     */
    public static RebateIndicator fromDTO(RebateIndicatorDTO dto) {
        // The DTO must be non-null. Fields are copied one by one, so versionNo is taken as given
        // and not incremented here.
        RebateIndicator entity = new RebateIndicator();
        entity.setId(dto.getId());
        entity.setYear(dto.getYear());
        entity.setCompanyCode(dto.getCompanyCode());
        entity.setCompanyName(dto.getCompanyName());
        entity.setSoldToCode(dto.getSoldToCode());
        entity.setSoldToLocalName(dto.getSoldToLocalName());
        entity.setSapCode(dto.getSapCode());
        entity.setRebateTypeCode(dto.getRebateTypeCode());
        entity.setRebateTypeName(dto.getRebateTypeName());
        entity.setVersionNo(dto.getVersionNo());
        // A null status falls back to ENABLED, and any supplied status is kept as it is.
        entity.setStatus(dto.getStatus() == null ? BaseStatus.ENABLED : dto.getStatus());
        entity.setRemark(dto.getRemark());
        // The zone bitmap goes to the field inherited from the base entity, and deleted is then
        // forced to 0.
        entity.setBusinessZoneBitmap(dto.getBusinessZoneBitmap());
        entity.setDeleted(0);
        return entity;
    }

    /**
     * 转换为 VO
     */
    public RebateIndicatorVO toVO() {
        // These fields are set after baseEntityToVO, so their values win over anything it filled
        // in.
        RebateIndicatorVO vo = (RebateIndicatorVO) baseEntityToVO(new RebateIndicatorVO());
        vo.setId(this.getId());
        vo.setYear(this.year);
        vo.setCompanyCode(this.companyCode);
        vo.setCompanyName(this.companyName);
        vo.setSoldToCode(this.soldToCode);
        vo.setSoldToLocalName(this.soldToLocalName);
        vo.setSapCode(this.sapCode);
        vo.setRebateTypeCode(this.rebateTypeCode);
        vo.setRebateTypeName(this.rebateTypeName);
        vo.setVersionNo(this.versionNo);
        vo.setStatus(this.status);
        // A null status gives a null statusName rather than an exception.
        vo.setStatusName(this.status == null ? null : this.status.getName());
        vo.setRemark(this.remark);
        return vo;
    }
}
