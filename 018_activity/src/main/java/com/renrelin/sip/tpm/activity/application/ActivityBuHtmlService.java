/*
 * Looks up the activity page HTML configuration for one business unit id.
 */
package com.renrelin.sip.tpm.activity.application;

import com.renrelin.sip.tpm.activity.vo.ActivityBuHtmlPageVO;

/**
 * 按业务单元配置的活动页面 HTML 片段。
 */
public interface ActivityBuHtmlService {

    ActivityBuHtmlPageVO getPageByBuId(Long buId);

}
