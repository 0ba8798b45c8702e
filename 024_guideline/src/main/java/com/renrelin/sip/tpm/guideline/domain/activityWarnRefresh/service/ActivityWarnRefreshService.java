/*
 * Contract for two steps: recording per-activity refresh rows by code, then draining them with
 * refreshActivityWarn into warning records, which returns TRUE on success.
 */
package com.renrelin.sip.tpm.guideline.domain.activityWarnRefresh.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.renrelin.sip.tpm.guideline.domain.activityWarnRefresh.entity.ActivityWarnRefresh;

/**
 * 活动规范预警后续数据监听 服务接口
 */
public interface ActivityWarnRefreshService extends IService<ActivityWarnRefresh> {

    void  toDealWorkFlowRefreshData(String code);

    Boolean refreshActivityWarn();

}
