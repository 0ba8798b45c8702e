package com.renrelin.sip.tpm.budget.api;

import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.tpm.budget.dto.BudgetAllocationByExpenseTypeQueryDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetControlListQueryDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionPairQueryDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetOccupyTsDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetOccupyTsInfoDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetUsageBatchDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetUsageDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetYtdUsableBalanceDTO;
import com.renrelin.sip.tpm.budget.dto.ExternalBudgetSyncDTO;
import com.renrelin.sip.tpm.budget.dto.SpecialDimensionDTO;
import com.renrelin.sip.tpm.budget.dto.expensecontrol.BaseDimensionDto;
import com.renrelin.sip.tpm.budget.dto.expensecontrol.BaseDto;
import com.renrelin.sip.tpm.budget.dto.expensecontrol.BudgetModifiedListDto;
import com.renrelin.sip.tpm.budget.vo.ActivityBudgetAndClosureVO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsControlVerifyVO;
import com.renrelin.sip.tpm.budget.vo.BudgetControlKeyVO;
import com.renrelin.sip.tpm.budget.vo.BudgetControlListVO;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionPairVO;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionsControlVO;
import com.renrelin.sip.tpm.budget.vo.BudgetPageTitleVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSelectorVO;
import com.renrelin.sip.tpm.budget.vo.BudgetUsageBatchVO;
import com.renrelin.sip.tpm.budget.vo.BudgetUsageVO;
import com.renrelin.sip.tpm.budget.vo.DimensionSettingVO;
import com.renrelin.sip.tpm.budget.vo.ExternalBudgetSyncVO;
import com.renrelin.sip.tpm.budget.vo.ProjectBudgetUsageBatchVO;
import com.renrelin.sip.tpm.budget.vo.SelectVO;
import com.renrelin.sip.tpm.budget.vo.UseActivityVO;
import com.renrelin.sip.tpm.budget.vo.expensecontrol.BudgetBusinessVO;
import com.renrelin.sip.tpm.budget.vo.expensecontrol.BudgetUsableTsVO;
import com.renrelin.sip.tpm.budget.vo.expensecontrol.BudgetYtdUsableTsVO;
import com.renrelin.sip.vo.PageResult;

import java.util.List;

import org.springframework.web.bind.annotation.RequestBody;

/**
 * 预算相关接口定义
 */
public interface BudgetClientApi {

    /**
     * 占用预算
     * @param budgetOccupyTsDTOS
     * @return
     */
    Boolean occupy(List<BudgetOccupyTsDTO> budgetOccupyTsDTOS);

    /**
     * 预算支取占用
     *
     * @param budgetOccupyTsDTOS
     * @return
     */
    Boolean occupyPayment(List<BudgetOccupyTsDTO> budgetOccupyTsDTOS);

    /**
     * @Description: 预算 校验 占用
     * @Param: [budgetOccupyTsDTOS]
     */
    List<BudgetAvailableTsControlVerifyVO> getAvailableTs(List<BudgetOccupyTsDTO> budgetOccupyTsDTOS);
    /**
     * 根据预算维度查询预算ID
     * @param budgetOccupyTsInfoDTOList
     * @return
     */
    List<String> getControlKeyByDimension(List<BudgetOccupyTsInfoDTO> budgetOccupyTsInfoDTOList);
    /**
     * 根据预算Id返回活动ID超预算标记
     * @param controlKeyList
     * @return
     */
    List<BudgetControlKeyVO> selectActivityByOverBudget(List<String> controlKeyList);
    /**
     * 按维度代码和年份查询维度设置
     */
    DimensionSettingVO getDimensionSetting(String dimCode, String year);
    /**
     * 按维度代码、年份、模板代码和业务对象代码查询维度设置
     */
    DimensionSettingVO getDimensionSetting(String dimCode, String year, String budgetTemplateCode, String boCode);
    /**
     * 按维度代码和控制维度ID查询维度设置
     */
    DimensionSettingVO getDimensionSettingByControlDimensionId(String dimensionCode,Long controlDimensionId);
    /**
     * 根据查询条件查询预算日志
     * @param budgetUsageDTO
     * @return
     */
    List<BudgetUsageVO> page(BudgetUsageDTO budgetUsageDTO);

    /**
     * 返回年份
     * @return
     */
    List<String> year();
    /**
     * 批量查询活动实时预算使用情况
     * @param budgetUsageBatchDTO
     * @return
     */
    List<BudgetUsageBatchVO> batchBudgetUsage(BudgetUsageBatchDTO budgetUsageBatchDTO);
    /**
     * 批量查询项目实时预算使用情况
     * @param budgetUsageBatchDTO
     * @return
     */
    List<ProjectBudgetUsageBatchVO> projectBudgetUsage(BudgetUsageBatchDTO budgetUsageBatchDTO);
    /**
     * 查询分配部门下拉列表
     */
    List<SelectVO> allocationDeptList(String funCode, String level, String startYear, String endYear);
    /**
     * 查询控制级别
     * @return
     */
    List<SelectVO> controlLevel();
    /**
     * 根据项目代码查询活动
     * @param projectCode
     * @return
     */
    List<UseActivityVO> useActivityList(String projectCode);
    /**
     * 查询年份区间内的维度设置
     */
    List<String> dimensionSettingList(String startYear, String endYear);
    /**
     * 查询预算控制列表
     * @param budgetControlListQueryDTO
     * @return
     */
    PageResult<BudgetControlListVO> budgetControlList(@RequestBody BudgetControlListQueryDTO budgetControlListQueryDTO);

    /**
     * 查询预算查询类型代码
     * @param budgetControlListQueryDTO
     * @return
     */
    List<Object> specialFundTitle(BudgetControlListQueryDTO budgetControlListQueryDTO);

    /**
     * 查询所有预算控制维度表头
     * @param budgetControlListQueryDTO
     * @return
     */
    List<BudgetPageTitleVO> budgetControlTitleList(BudgetControlListQueryDTO budgetControlListQueryDTO);
    /**
     * 查询控制维度选择列表
     */
    List<BudgetSelectorVO> controlDimensionList(SpecialDimensionDTO specialDimensionDTO);

    /**
     * 查询所有预算控制维度数据
     * @param budgetControlListQueryDTO
     * @return
     */
    List<BudgetDimensionsControlVO> selectBudgetDimensionsControlList(BudgetControlListQueryDTO budgetControlListQueryDTO);

    /**
     * 预算 查[工作交接在途]
     * @param workHandoverListQueryDTO
     * @return
     */
    PageResult<WorkHandoverListVO> budgetWorkHandoverQueryList(WorkHandoverListQueryDTO workHandoverListQueryDTO);

    /**
     * 预算 确认[工作交接]
     * @param workHandoverDTO
     * @return
     */
    Boolean budgetWorkHandover(WorkHandoverDTO workHandoverDTO);

    /**
     * 查询费用类型配置的允许占用预算的维度
     * @param dto
     * @return
     */
    List<Long> queryAllocationDimensionByExpenseType(BudgetAllocationByExpenseTypeQueryDTO dto);

    /**
     * 根据模板代码和业务对象代码获取费用类型和其预算维度关系列表
     * @param dto
     * @return
     */
    List<BudgetDimensionPairVO> queryDimensionPairList(BudgetDimensionPairQueryDTO dto);

    /**
     * 根据活动项目代码列表，查询其最终预算和最终决算
     * @param activityItemCodes
     * @return
     */
    List<ActivityBudgetAndClosureVO> queryBudgetByActivityItemCodeList(List<String> activityItemCodes);

    /**
     * 获取预算期末可用金额
     * @param baseDimensionDto
     * @return
     */
    BudgetUsableTsVO getUsableBalance(BaseDimensionDto baseDimensionDto);

    /**
     * @Description: 获取预算期初至今累计可用金额
     * @Param: [baseDimensionDto]
     * @Return: java.util.List<com.renrelin.sip.tpm.budget.vo.expensecontrol.BudgetYtdUsableTsVO>
     */
    List<BudgetYtdUsableTsVO> getYtdUsableBalance(BudgetYtdUsableBalanceDTO baseDimensionDto);

    /**
     * 根据BO模板，或者用费用类型获取维度模板
     * @param boCode
     * @param expenseCode
     * @return
     */
    String getBudgetDimensionTemplateList(String boCode,String expenseCode);

    /**
     * @Description:  预算修订 预校验/预占用/预释放
     * @Param: [dto]
     */
    BudgetBusinessVO budgetModified(BudgetModifiedListDto dto);

    /**
     * @Description: 预算修订流程 节点通过
     * @Param: [baseDto]
     */
    Object executeModifyPass(BaseDto baseDto);

    /**
     * @Description: 预算修订流程 流程打回
     * @Param: [baseDto]
     */
    Object executeModifyRelease(BaseDto baseDto);

    /**
     * @Description: 预算修订流程 撤回
     * @Param: [baseDto]
     */
    Object executeModifyCallback(BaseDto baseDto);

    /**
     * @Description: 预算修订流程 流程终止
     * @Param: [baseDto]
     */
    Object executeModifyRollback(BaseDto baseDto);

    /**
     * 外部预算数据同步
     * @param dto
     * @return
     */
    ExternalBudgetSyncVO syncExternalBudget(ExternalBudgetSyncDTO dto);
}
