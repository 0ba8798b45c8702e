package com.renrelin.sip.tpm.activity.domain.activity.service;

import com.renrelin.sip.tpm.activity.vo.DataSupportMechanismVO;

import java.util.List;

/**
 * 活动配置
 */
public interface ActivitySettingService {

    /**
     * 活动机制（字典 activity_mechanism，描述为活动模板编码）
     */
    List<DataSupportMechanismVO> getActivityMechanism();
}
