/*
 * Mapper for display price detail rows that adds one lookup, which returns a single non-deleted
 * detail for a given rule and material.
 */
package com.renrelin.sip.tpm.activity.domain.displayprice.repository;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.displayprice.entity.ActivityDisplayPriceDetail;

/**
 * 陈列定价详情表。Mapper
 *
 */
public interface ActivityDisplayPriceDetailMapper extends MyBaseMapper<ActivityDisplayPriceDetail> {

    // 按 id 升序取第一条
    default ActivityDisplayPriceDetail selectFirstByRuleIdAndMaterialCode(Long ruleId, String materialCode) {
        // Only rows whose deleted flag equals 0 are considered. LIMIT 1 keeps selectOne from
        // failing when several rows match, and the result is null when no row matches.
        return selectOne(Wrappers.<ActivityDisplayPriceDetail>lambdaQuery()
                .eq(ActivityDisplayPriceDetail::getRuleId, ruleId)
                .eq(ActivityDisplayPriceDetail::getMaterialCode, materialCode)
                .eq(BaseEntity::getDeleted, 0)
                .orderByAsc(EntityImpl::getId)
                .last("LIMIT 1"));
    }

}
