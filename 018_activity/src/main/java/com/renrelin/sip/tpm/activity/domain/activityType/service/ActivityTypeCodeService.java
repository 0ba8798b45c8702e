package com.renrelin.sip.tpm.activity.domain.activityType.service;

import java.time.LocalDate;

/**
 * 活动类型编码生成服务类型
 */
public interface ActivityTypeCodeService {

    /**
     * 生成活动类型编码
     *
     * @return 制定格式的活动类型编码
     */
    String generateCode();

    /**
     * 按照指定日期生成活动类型编码
     * @param date
     * @return
     */
    String generateCode(LocalDate date);
}
