/*
 * Converts a yearly mapping that ties a company and a contract policy to a material series. It
 * moves between three forms: the DTO, the rebate_policy_material_series_mapping row, and the VO.
 * Codes and names are copied side by side, and nothing here checks that a name matches its code.
 * fromDTO prepares a row for saving with status and deleted defaults, and toVO adds the status
 * name for display.
 */
package com.renrelin.sip.contract.domain.rebate.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.contract.dto.RebatePolicyMaterialSeriesMappingDTO;
import com.renrelin.sip.contract.vo.RebatePolicyMaterialSeriesMappingVO;
import com.renrelin.sip.enums.BaseStatus;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "rebate_policy_material_series_mapping", autoResultMap = true)
public class RebatePolicyMaterialSeriesMapping extends BaseEntity {

    /**
     * Year is a nullable Integer, so a DTO without a year yields a null year rather than 0.
     */
    private Integer year;
    private String companyCode;
    private String companyName;
    private String contractPolicyCode;
    private String contractPolicyName;
    private String materialSeriesCode;
    private String materialSeriesName;
    private BaseStatus status;
    private String remark;

    public static RebatePolicyMaterialSeriesMapping fromDTO(RebatePolicyMaterialSeriesMappingDTO dto) {
        RebatePolicyMaterialSeriesMapping entity = new RebatePolicyMaterialSeriesMapping();
        entity.setId(dto.getId());
        entity.setYear(dto.getYear());
        entity.setCompanyCode(dto.getCompanyCode());
        entity.setCompanyName(dto.getCompanyName());
        entity.setContractPolicyCode(dto.getContractPolicyCode());
        entity.setContractPolicyName(dto.getContractPolicyName());
        entity.setMaterialSeriesCode(dto.getMaterialSeriesCode());
        entity.setMaterialSeriesName(dto.getMaterialSeriesName());
        // A null status becomes ENABLED, while a DTO holding DISABLED or any other value keeps it
        // as given.
        entity.setStatus(dto.getStatus() == null ? BaseStatus.ENABLED : dto.getStatus());
        entity.setRemark(dto.getRemark());
        entity.setBusinessZoneBitmap(dto.getBusinessZoneBitmap());
        // Deleted is forced to 0 even when the DTO carries an existing id, so an entity converted
        // for an update also has deleted set to 0.
        entity.setDeleted(0);
        return entity;
    }

    public RebatePolicyMaterialSeriesMappingVO toVO() {
        RebatePolicyMaterialSeriesMappingVO vo = (RebatePolicyMaterialSeriesMappingVO) baseEntityToVO(new RebatePolicyMaterialSeriesMappingVO());
        vo.setId(getId());
        vo.setYear(year);
        vo.setCompanyCode(companyCode);
        vo.setCompanyName(companyName);
        vo.setContractPolicyCode(contractPolicyCode);
        vo.setContractPolicyName(contractPolicyName);
        vo.setMaterialSeriesCode(materialSeriesCode);
        vo.setMaterialSeriesName(materialSeriesName);
        vo.setStatus(status);
        // A null status gives a null statusName instead of throwing.
        vo.setStatusName(status == null ? null : status.getName());
        vo.setRemark(remark);
        return vo;
    }
}
