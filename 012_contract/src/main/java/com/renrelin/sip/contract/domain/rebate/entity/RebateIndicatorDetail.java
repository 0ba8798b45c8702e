/*
 * Converts a rebate indicator detail, which holds one fund project's base and stock rebate rates
 * under an indicator. It moves between three forms: the DTO, the rebate_indicator_detail row, and
 * the VO. fromDTO fills defaults for saving, and toVO adds a readable status name for display.
 * Rates pass through as BigDecimal with no rounding or range check.
 */
package com.renrelin.sip.contract.domain.rebate.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.contract.dto.RebateIndicatorDetailDTO;
import com.renrelin.sip.contract.vo.RebateIndicatorDetailVO;
import com.renrelin.sip.enums.BaseStatus;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "rebate_indicator_detail", autoResultMap = true)
public class RebateIndicatorDetail extends BaseEntity {

    private Long indicatorId;
    private String fundProjectCode;
    private String fundProjectName;
    private BigDecimal baseRebateRate;
    private BigDecimal stockRebateRate;
    private BaseStatus status;
    private String remark;

    public static RebateIndicatorDetail fromDTO(RebateIndicatorDetailDTO dto) {
        RebateIndicatorDetail entity = new RebateIndicatorDetail();
        entity.setId(dto.getId());
        entity.setIndicatorId(dto.getIndicatorId());
        entity.setFundProjectCode(dto.getFundProjectCode());
        entity.setFundProjectName(dto.getFundProjectName());
        entity.setBaseRebateRate(dto.getBaseRebateRate());
        entity.setStockRebateRate(dto.getStockRebateRate());
        // A missing status defaults to ENABLED, so a DTO that leaves status out stores an enabled
        // detail. Deleted is also forced to 0 below.
        entity.setStatus(dto.getStatus() == null ? BaseStatus.ENABLED : dto.getStatus());
        entity.setRemark(dto.getRemark());
        entity.setBusinessZoneBitmap(dto.getBusinessZoneBitmap());
        entity.setDeleted(0);
        return entity;
    }

    public RebateIndicatorDetailVO toVO() {
        RebateIndicatorDetailVO vo = (RebateIndicatorDetailVO) baseEntityToVO(new RebateIndicatorDetailVO());
        vo.setId(getId());
        vo.setIndicatorId(indicatorId);
        vo.setFundProjectCode(fundProjectCode);
        vo.setFundProjectName(fundProjectName);
        vo.setBaseRebateRate(baseRebateRate);
        vo.setStockRebateRate(stockRebateRate);
        vo.setStatus(status);
        // statusName comes from the enum's getName and stays null when status is null, so callers
        // cannot rely on it being set.
        vo.setStatusName(status == null ? null : status.getName());
        vo.setRemark(remark);
        return vo;
    }
}
