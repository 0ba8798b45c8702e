/*
 * Abstract base for the activity detail strategies: each subclass must supply getTs, which maps an
 * activity item to a pair of BigDecimal values, and may override checkData, which receives a list
 * of activities and a shared check data container.
 */
package com.renrelin.sip.tpm.activity.domain.activity.strategy;

import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.dto.ActivityCheckDataContainerDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityDTO;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;

public abstract class ActivityDetailStrategy {
    @Resource
    protected MaterialRelatedClient materialRelatedClient;
    @Resource
    protected CustomerRelatedClient customerRelatedClient;
    @Resource
    protected DictUtil dictUtil;
    @Resource
    protected SysClient sysClient;

    /**
     * 校验数据是否合理
     */
    public void checkData(List<ActivityDTO> activityDTOList, ActivityCheckDataContainerDTO dataContainerDTO) {

    }

    /**
     * 获取活动目标值对象
     */
    public abstract ImmutablePair<BigDecimal, BigDecimal> getTs(ActivityItem activityItem);

}
