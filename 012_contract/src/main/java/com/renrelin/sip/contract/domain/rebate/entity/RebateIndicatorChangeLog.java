/*
 * Maps a rebate indicator change record between three forms: its DTO, the persisted row of table
 * rebate_indicator_change_log, and its VO. fromDTO builds a new entity for saving, and toVO builds
 * the view from a saved one. The before and after states travel as plain strings and are copied
 * without parsing.
 */
package com.renrelin.sip.contract.domain.rebate.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.ExtraJsonObject;
import com.renrelin.sip.contract.dto.RebateIndicatorChangeLogDTO;
import com.renrelin.sip.contract.vo.RebateIndicatorChangeLogVO;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "rebate_indicator_change_log", autoResultMap = true)
public class RebateIndicatorChangeLog extends ExtraJsonObject {

    private Long indicatorId;
    private Integer versionNo;
    private String changeType;
    private String beforeJson;
    private String afterJson;
    private String changeRemark;

    /**
     * Copies every DTO field, including id, extra JSON and business zone bitmap. It always sets
     * deleted to 0, so an entity built here is not deleted whatever the DTO held. A null dto
     * throws NullPointerException.
     */
    public static RebateIndicatorChangeLog fromDTO(RebateIndicatorChangeLogDTO dto) {
        RebateIndicatorChangeLog entity = new RebateIndicatorChangeLog();
        entity.setId(dto.getId());
        entity.setIndicatorId(dto.getIndicatorId());
        entity.setVersionNo(dto.getVersionNo());
        entity.setChangeType(dto.getChangeType());
        entity.setBeforeJson(dto.getBeforeJson());
        entity.setAfterJson(dto.getAfterJson());
        entity.setChangeRemark(dto.getChangeRemark());
        entity.setExtraJson(dto.getExtraJson());
        entity.setBusinessZoneBitmap(dto.getBusinessZoneBitmap());
        entity.setDeleted(0);
        return entity;
    }

    public RebateIndicatorChangeLogVO toVO() {
        RebateIndicatorChangeLogVO vo = (RebateIndicatorChangeLogVO) baseEntityToVO(new RebateIndicatorChangeLogVO());
        vo.setId(getId());
        vo.setIndicatorId(indicatorId);
        vo.setVersionNo(versionNo);
        vo.setChangeType(changeType);
        vo.setBeforeJson(beforeJson);
        vo.setAfterJson(afterJson);
        vo.setChangeRemark(changeRemark);
        vo.setExtraJson(getExtraJson());
        return vo;
    }
}
