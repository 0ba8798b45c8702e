package com.renrelin.sip.tpm.guideline.application;

import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.tpm.guideline.interfaces.vo.ActivityDisplayPriceMaterialPriceVO;

import java.util.List;

/**
 * @Description 陈列价规则辅助接口Service
 */
public interface ActivityDisplayPriceRuleDataSupportApiService {
    /**
     * 下拉应用范围
     */
    List<CommonVO> applyScopeList();

    /**
     * 陈列品项字典
     */
    List<CommonVO> materialList();

    /**
     * 根据层级编码获取物料陈列价
     */
    ActivityDisplayPriceMaterialPriceVO materialPriceList(String hierarchyCode);

    /**
     * 陈列品单位字典
     */
    List<CommonVO> unitList();
}
