/*
 * Maps a rebate indicator definition between its DTO, the entity stored in the rebate_indicators
 * table and its view object. toEntry builds a fresh entity from request data and fixes its
 * lifecycle fields itself, while toVO copies back only the descriptive fields. The two static
 * helpers share no state and can be called in any order.
 */
package com.renrelin.sip.contract.domain.contract.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.contract.dto.RebateIndicatorsDTO;
import com.renrelin.sip.contract.vo.RebateIndicatorsVO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.utils.BitmapUtils;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 返利指标定义
 */
@Data
@TableName(value = "rebate_indicators", autoResultMap = true)
@EqualsAndHashCode(callSuper = true)
public class RebateIndicators extends BaseEntity {

    /**
     * 返利指标编码
     */
    private String rebateIndicatorsCode;


    /**
     * 返利指标名称
     */
    private String rebateIndicatorsName;


    /**
     * 启停用状态 ENABLED 启用  DISABLED  停用
     */
    private String status;


    /**
     * 返利指标类型
     */
    private String rebateIndicatorsType;


    /**
     * 备注
     */
    private String remark;

    /**
     * 返利指标定义DTO对象转化为返利指标定义实体类对象
     *
     * @param rebateIndicatorsDTO 返利指标定义DTO对象
     * @return rebateIndicators 返利指标定义实体类对象
     */
    public static RebateIndicators toEntry(RebateIndicatorsDTO rebateIndicatorsDTO) {

        // A null DTO makes the first getter call below throw NullPointerException, since nothing
        // checks it.
        RebateIndicators rebateIndicators = new RebateIndicators();
        rebateIndicators.setRebateIndicatorsCode(rebateIndicatorsDTO.getRebateIndicatorsCode());
        rebateIndicators.setRebateIndicatorsName(rebateIndicatorsDTO.getRebateIndicatorsName());
        rebateIndicators.setRebateIndicatorsType(rebateIndicatorsDTO.getRebateIndicatorsType());
        rebateIndicators.setRemark(rebateIndicatorsDTO.getRemark());
        // Status is not read from the DTO: every entity built here starts as ENABLED, whatever the
        // caller sent.
        rebateIndicators.setStatus(BaseStatus.ENABLED.getCode());
        // The deleted flag starts at 0 for each new entity.
        rebateIndicators.setDeleted(0);
        // The DTO's business zone id list is passed to BitmapUtils.fromPositions, so the ids serve
        // as bit positions in a bitmap field inherited from BaseEntity.
        rebateIndicators.setBusinessZoneBitmap(BitmapUtils.fromPositions(rebateIndicatorsDTO.getBusinessZoneIdList()));

        return rebateIndicators;
    }

    /**
     * 返利指标定义实体类对象转化为返利指标定义层VO对象
     *
     * @param rebateIndicators 返利指标定义实体类对象
     * @return rebateIndicatorsVO 返利指标定义视图对象
     */
    public static RebateIndicatorsVO toVO(RebateIndicators rebateIndicators) {

        RebateIndicatorsVO rebateIndicatorsVO = new RebateIndicatorsVO();

        // Only code, name, type and remark reach the VO, so status, the business zone bitmap and
        // the inherited base fields are not carried over.
        rebateIndicatorsVO.setRebateIndicatorsCode(rebateIndicators.getRebateIndicatorsCode());
        rebateIndicatorsVO.setRebateIndicatorsName(rebateIndicators.getRebateIndicatorsName());
        rebateIndicatorsVO.setRebateIndicatorsType(rebateIndicators.getRebateIndicatorsType());
        rebateIndicatorsVO.setRemark(rebateIndicators.getRemark());

        return rebateIndicatorsVO;
    }
}
