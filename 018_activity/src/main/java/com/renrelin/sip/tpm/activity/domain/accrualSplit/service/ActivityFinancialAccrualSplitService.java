package com.renrelin.sip.tpm.activity.domain.accrualSplit.service;

import com.renrelin.sip.tpm.activity.domain.accrualSplit.entity.ActivityFinancialAccrual;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.sales.entity.ActivityItemSalesBase;
import com.renrelin.sip.tpm.activity.dto.ActivityFinancialAccrualSplitListDTO;
import com.renrelin.sip.tpm.activity.enums.SellTypeEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialAccrualListVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

/**
 * Accrual and split generation: initial accrual, true-up reversal and generation by sell-out,
 * shipment or POS sales.
 */
public interface ActivityFinancialAccrualSplitService {

    /**
     * 生成计提和拆分表数据并入库
     * @param newActivityInfo 新版本的活动信息
     * @return
     */
    Boolean initial(ActivityInfo newActivityInfo);

    /**
     * 处理活动补差特殊返利
     * @param newActivityInfo 新版本的活动信息
     * @return
     */
    Boolean gap(ActivityInfo newActivityInfo);

    /**
     * 执行初次计提的冲销
     * @param newActivityItemList 新版本的活动子表数据
     * @param oldAccrlList 初次计提表中的旧数据
     * @return
     */
    List<ActivityFinancialAccrual> trueUp(List<ActivityItem> newActivityItemList, List<ActivityFinancialAccrual> oldAccrlList);

    /**
     * 将源数据封装成 实体对象返回
     * @param lineList
     * @param sellType
     * @return
     */
    List<ActivityItemSalesBase> getSellInfoList(List<ActivityItemSalesBase> lineList, SellTypeEnum sellType);

    /**
     * 计算金额并封装为活动财务月度计提&拆分表的实体对象 做初次计提/校正/闭环
     * @param baseList 源数据
     * @param salesMonth 销售月份/冲销月度
     * @return
     */
    List<ActivityFinancialAccrual> compute(List<ActivityItemSalesBase> baseList, Integer salesMonth);

    /**
     * 根据销售方式 获取需要校正的子表内容
     * @param sellType
     * @return
     */
    List<ActivityItemSalesBase> getTrueUpActivityItemList(SellTypeEnum sellType);

    /**
     * 根据宏销生成计提数据并入库
     */
    void generateAccrualBySellout();

    /**
     * 根据出货生成计提数据并入库
     */
    void generateAccrualByShipment();

    /**
     * 根据活动号查询活动财务月度计提-列表
     * @param param
     * @return
     */
    PageResult<ActivityFinancialAccrualListVO> selectListByActivityCode(ActivityFinancialAccrualSplitListDTO param);

    /**
     * 根据POS生成计提数据并入库
     */
    void generateAccrualByPos();

    /**
     * 列表导出
     * @param dto
     * @param response
     */
    void exportPageList(ActivityFinancialAccrualSplitListDTO dto, HttpServletResponse response);
}
