/*
 * Supplies the option lists and lookups behind the promotion guideline pages. Dictionary-style
 * choices come back as code/name CommonVO lists, the material hierarchy as a CommonTree list, and
 * linked material scope choices through series and tag DTOs. Most methods take no arguments.
 * materialList is the one that returns its page inside a Result wrapper, while the others return
 * plain data.
 */
package com.renrelin.sip.tpm.guideline.application;

import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialSeriesScopeDTO;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.vo.CommonTree;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.vo.DataSupportExpenseVO;
import com.renrelin.sip.vo.PageResult;

import java.util.List;

/**
 * <p>
 * 活动方针辅助 Service 接口
 * </p>
 */
public interface PromotionGuidelineDataSupportApiService {

    /**
     * 获取状态列表
     */
    List<CommonVO> statusList();

    /**
     * 获取物料层级树
     */
    List<CommonTree> hierarchyTree();

    /**
     * 获取物料系列
     */
    List<CommonVO> getMaterialSeries();

    /**
     * 选择物料（分页）
     */
    Result<PageResult<MaterialVO>> materialList(MaterialQueryDTO query);

    /**
     * Channel options as code/name pairs.
     */
    List<CommonVO> getChannelData();

    /**
     * 获取活动机制列表
     */
    List<CommonVO> getActivityMechanism();

    /**
     * 获取控制层级列表
     */
    List<CommonVO> getControlLevelList();

    /**
     * Takes an activity mechanism value, the kind listed by getActivityMechanism, and returns
     * calculation-type options for it.
     */
    List<CommonVO> getCalculationTypeList(String activityMechanism);

    /**
     * Returns expense rows in the activity module's DataSupportExpenseVO type rather than
     * CommonVO.
     */
    List<DataSupportExpenseVO> getExpenseData();

    /**
     * 获取经销商类型列表
     */
    List<CommonVO> getDistributorType();
    /**
     * 获取方针类型枚举列表
     */
    List<CommonVO> getGuidelineTypeEnum();

    /**
     * 获取物料主数据联动选择-Tap数据
     */
    List<CommonVO> selectMaterialScopeTab();

    /**
     * 获取物料主数据联动选择-物料系列
     */
    List<MaterialSeriesScopeVO> selectMaterialScopeData(MaterialSeriesScopeDTO materialSeriesScopeDTO);

    /**
     * 获取物料主数据联动选择-标签物料
     */
    MaterialTagScopeVO selectMaterialTagScope(MaterialTagScopeDTO materialTagScopeDTO);
}
