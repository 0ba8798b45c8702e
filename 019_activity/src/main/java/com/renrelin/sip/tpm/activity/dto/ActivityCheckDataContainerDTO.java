package com.renrelin.sip.tpm.activity.dto;

import com.renrelin.sip.dataCenter.dto.DcPaymentDto;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.ShipVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.dataCenter.vo.VendorVO;
import com.renrelin.sip.tpm.activity.vo.ActivityCanUseProjectVO;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @ClassName ActivityCheckDataContainerDTO
 * @Description 保存活动校验需要的数据
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ActivityCheckDataContainerDTO {

    /**
     * 费用元素缓存数据
     */
    private Map<String, ExpenseVO> expenseMap;

    /**
     * 可用项目缓存数据
     */
    private Map<String, ActivityCanUseProjectVO> useProjectMap;

    /**
     * 机制缓存map
     */
    private Map<String, String> activityMechanismMap;

    /**
     * 客户维度数据缓存
     */
    private Map<String, String> accountGroupDataMap;

    /**
     * soldTo缓存数据
     */
    private Map<String, CustomerVO> soldToDataMap;

    /**
     * 供应商缓存数据
     */
    private Map<String, VendorVO> vendorDataMap;

    /**
     * shipTo缓存数据
     */
    private Map<String, ShipVO> shipDataMap;

    /**
     * 职能缓存数据
     */
    private Map<String, HierarchyVO> hierarchyMap;

    /**
     * 税率数据缓存
     */
    private Map<String, List<DcPaymentDto>> taxRateMap;

    /**
     * 渠道数据缓存
     */
    private Map<String, String> channelMap;

    /**
     * 物料类型数据缓存
     */
    private Map<String, String> materialTypeMap;

    /**
     * 物料系列范围缓存数据
     */
    private Map<String, Map<String, MaterialSeriesVO>> materialSeriesScopeMap;

    /**
     * 物料基本信息缓存数据
     */
    private Map<String, MaterialVO> materialMap;

    /**
     * 标签缓存数据 key:id value:标签对象
     */
    private Map<Long, TagVO> tagMap;

    /**
     * soldTo和职能链缓存数据
     */
    private Map<String, List<String>> soldToAndHierarchyChainMap;

    /**
     * 门店缓存数据
     */
    private Map<String, StoreVO> storeMap;



}
