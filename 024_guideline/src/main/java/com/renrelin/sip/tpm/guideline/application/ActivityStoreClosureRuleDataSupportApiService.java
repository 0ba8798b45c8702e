package com.renrelin.sip.tpm.guideline.application;

import com.renrelin.sip.dataCenter.vo.CommonVO;

import java.util.List;

/**
 * @Description 门店关闭规则辅助接口Service
 */
public interface ActivityStoreClosureRuleDataSupportApiService {

    /**
     * 门店类型下拉
     */
    List<CommonVO> storeTypeList();
}
