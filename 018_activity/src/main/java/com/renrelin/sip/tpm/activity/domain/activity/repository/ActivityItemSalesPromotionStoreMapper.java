package com.renrelin.sip.tpm.activity.domain.activity.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemSalesPromotionStore;

/**
 * 活动规则促销门店 Mapper 接口
 */
public interface ActivityItemSalesPromotionStoreMapper extends MyBaseMapper<ActivityItemSalesPromotionStore> {
}
