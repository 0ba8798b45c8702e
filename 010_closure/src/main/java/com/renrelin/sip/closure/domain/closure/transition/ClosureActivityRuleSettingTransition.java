/*
 * Copies a closure activity rule setting entity into its view object field by field, filling in
 * the business zone name from a supplied id-to-name map. The component keeps no state, so each
 * call builds a new view object from its two arguments.
 */
package com.renrelin.sip.closure.domain.closure.transition;

import cn.hutool.core.map.BiMap;

import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityRuleSetting;
import com.renrelin.sip.closure.vo.ClosureActivityRuleSettingVO;

import org.springframework.stereotype.Component;

@Component
public class ClosureActivityRuleSettingTransition {

    /**
     * Both arguments must be non-null, since each is dereferenced directly; the map is only read,
     * never changed.
     */
    public ClosureActivityRuleSettingVO toVO(ClosureActivityRuleSetting entity, BiMap<Long, String> buNameMap) {
        ClosureActivityRuleSettingVO closureActivityRuleSettingVO = new ClosureActivityRuleSettingVO();
        closureActivityRuleSettingVO.setExpenseTypeCode(entity.getExpenseTypeCode());
        closureActivityRuleSettingVO.setExpenseTypeName(entity.getExpenseTypeName());
        closureActivityRuleSettingVO.setChannelCode(entity.getChannelCode());
        closureActivityRuleSettingVO.setChannelName(entity.getChannelName());
        closureActivityRuleSettingVO.setNeedClosure(entity.getNeedClosure());
        closureActivityRuleSettingVO.setDisposableClosure(entity.getDisposableClosure());
        closureActivityRuleSettingVO.setAutoClosure(entity.getAutoClosure());
        closureActivityRuleSettingVO.setMonthlyDate(entity.getMonthlyDate());
        closureActivityRuleSettingVO.setBufferDays(entity.getBufferDays());
        closureActivityRuleSettingVO.setWarnDays(entity.getWarnDays());
        // A zone id absent from the map yields a null name while the id itself is still copied
        // below. For example, zone 7 with map {7 → "East"} gives "East", and zone 8 gives null.
        closureActivityRuleSettingVO.setBusinessZoneName(buNameMap.getOrDefault(entity.getBusinessZoneId(), null));
        closureActivityRuleSettingVO.setId(entity.getId());
        closureActivityRuleSettingVO.setCreatedUserId(entity.getCreatedUserId());
        closureActivityRuleSettingVO.setCreatedUserName(entity.getCreatedUserName());
        closureActivityRuleSettingVO.setCreatedTime(entity.getCreatedTime());
        closureActivityRuleSettingVO.setLastModifiedUserId(entity.getLastModifiedUserId());
        closureActivityRuleSettingVO.setLastModifiedUserName(entity.getLastModifiedUserName());
        closureActivityRuleSettingVO.setLastModifiedTime(entity.getLastModifiedTime());
        closureActivityRuleSettingVO.setTenantId(entity.getTenantId());
        closureActivityRuleSettingVO.setBusinessZoneId(entity.getBusinessZoneId());
        return closureActivityRuleSettingVO;
    }

}
