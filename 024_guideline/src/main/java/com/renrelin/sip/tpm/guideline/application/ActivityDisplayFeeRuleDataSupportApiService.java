/*
 * Supplies city code/name options for the display-fee rule page, matched by name.
 */
package com.renrelin.sip.tpm.guideline.application;

import com.renrelin.sip.dataCenter.vo.CommonVO;

import java.util.List;

/**
 * 陈列费规则页面基础数据接口
 */
public interface ActivityDisplayFeeRuleDataSupportApiService {

    List<CommonVO> cityList(String name);
}
