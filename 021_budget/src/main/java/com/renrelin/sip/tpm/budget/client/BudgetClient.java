/*
 * Declares the Spring Cloud OpenFeign interface that this module uses to call the budget service
 * over HTTP. Feign generates the implementation at startup and turns each method into a request to
 * its mapped path. Parameters marked @RequestBody are serialized as the JSON request body.
 * @RequestParam values travel as query parameters, even on several POST mappings. Every method
 * returns the shared Result wrapper, so callers unpack the payload from it. The proxy is created
 * because BudgetFeignConfiguration scans this package, and that configuration hands it to
 * BudgetClientApiImpl.
 */
package com.renrelin.sip.tpm.budget.client;

import com.renrelin.sip.model.Result;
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
import com.renrelin.sip.tpm.budget.vo.BudgetSettingHierarchyVO;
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

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The value is the remote service name, which is resolved through service discovery and load
 * balancing. No path prefix is set here, so each mapping below is the full path on that service.
 * Renaming the value retargets every method in the interface at once.
 */
@FeignClient("budget-update")
public interface BudgetClient {

    /**
     * Sends the whole list as one JSON array in a single HTTP call rather than one call per item.
     * An empty list is still posted, as an empty array. The Boolean outcome comes back inside
     * Result.
     */
    @PostMapping("/budget/occupy/save")
    Result<Boolean> occupySave(@RequestBody List<BudgetOccupyTsDTO> budgetOccupyTsList);

    /**
     * Takes the same BudgetOccupyTsDTO list type as occupySave and occupyGetAvailableTs, so one
     * prepared list can be sent to any of the three paths. On the client side only the endpoint
     * differs.
     */
    @PostMapping("/budget/occupy/payment")
    Result<Boolean> occupyPayment(@RequestBody List<BudgetOccupyTsDTO> budgetOccupyTsList);

    /**
     * Posts the occupation list and receives a list of verification VOs. Nothing on the client
     * side pairs each returned element with an input element.
     */
    @PostMapping("/budget/occupy/getAvailableTs")
    Result<List<BudgetAvailableTsControlVerifyVO>> occupyGetAvailableTs(@RequestBody List<BudgetOccupyTsDTO> budgetOccupyTsList);

    /**
     * A GET whose four arguments all become query parameters. Level is declared optional, so a
     * caller may leave it null. FunCode, startYear and endYear are declared required. The years
     * are passed as strings.
     */
    @GetMapping("/special/allocationDept")
    Result<List<SelectVO>> allocationDeptList(@RequestParam("funCode") String funCode, @RequestParam(value = "level", required = false) String level,
                                              @RequestParam("startYear") String startYear, @RequestParam("endYear") String endYear);

    /**
     * Posts the SpecialDimensionDTO as JSON and returns SelectVO options. ControlDimension takes
     * the same DTO but returns BudgetSelectorVO items, so the two results are not interchangeable
     * for callers.
     */
    @PostMapping("/special/dimension")
    Result<List<SelectVO>> dimensionList(@RequestBody SpecialDimensionDTO specialDimensionDTO);

    @PostMapping("/special/controlDimension")
    Result<List<BudgetSelectorVO>> controlDimension(@RequestBody SpecialDimensionDTO specialDimensionDTO);

    /**
     * Takes no input, so the returned control levels depend only on server state. The result is a
     * plain SelectVO option list, like the other lookups here.
     */
    @GetMapping("/special/controlLevel")
    Result<List<SelectVO>> controlLevel();

    /**
     * Mapped as POST but sends no body. ProjectCode travels as a required query parameter; for
     * example, projectCode=P001 produces ?projectCode=P001 on the URL.
     */
    @PostMapping("/special/useActivityList")
    Result<List<UseActivityVO>> useActivityList(@RequestParam("projectCode") String projectCode);


    /**
     * 预算花费查询 - 供外部系统调用
     */
    @PostMapping("/client/budgetUsage/page")
    Result<List<BudgetUsageVO>> page(@RequestBody BudgetUsageDTO budgetUsageDTO);

    /**
     * 活动预算维度查询 - 供外部系统调用
     */
    @PostMapping("/client/batch/budgetUsage")
    Result<List<BudgetUsageBatchVO>> batchBudgetUsage(@RequestBody BudgetUsageBatchDTO budgetUsageBatchDTO);

    /**
     * 活动预算维度查询 - 供外部系统调用
     */
    @PostMapping("/client/batch/projectBudgetUsage")
    Result<List<ProjectBudgetUsageBatchVO>> batchProjectBudgetUsage(BudgetUsageBatchDTO budgetUsageBatchDTO);

    /**
     * 用于查询预算维度的配置信息
     *
     * @param dimensionCode
     * @return
     */
    @GetMapping("/client/getDimensionSetting")
    Result<DimensionSettingVO> getDimensionSetting(@RequestParam("dimensionCode") String dimensionCode, @RequestParam("year") String year);

    /**
     * Adds budgetTemplateCode and boCode to the two query parameters of getDimensionSetting. All
     * four parameters are declared required for this endpoint.
     */
    @GetMapping("/client/getDimensionSettingForActivity")
    Result<DimensionSettingVO> getDimensionSettingForActivity(@RequestParam("dimensionCode") String dimensionCode,
                                                              @RequestParam("year") String year, @RequestParam("budgetTemplateCode") String budgetTemplateCode, @RequestParam("boCode") String boCode);


    /**
     * 用于按控制细项查询相关维度的预算应用范围
     *
     * @param dimensionCode
     * @param controlDimensionId
     * @return
     */
    @PostMapping("/client/getDimensionSettingByControlDimensionId")
    Result<DimensionSettingVO> getDimensionSettingByControlDimensionId(@RequestParam("dimensionCode") String dimensionCode, @RequestParam("controlDimensionId") Long controlDimensionId);

    /**
     * 查询所有的预算年度范围
     *
     * @return
     */
    @GetMapping("/client/budgetUsage/year")
    Result<List<String>> year();

    /**
     * 查询预算维度设置
     *
     * @return
     */
    @PostMapping("/special/dimensionSettingList")
    Result<List<String>> dimensionSettingList(@RequestParam("startYear") String year, @RequestParam("endYear") String endYear);

    /**
     * 查询预算设置所需要的费用中心
     *
     * @return
     */
    @PostMapping("/client/budget/getCostCenterList")
    Result<List<BudgetSettingHierarchyVO>> getCostCenterList(@RequestParam(value = "year", required = false) String year);

    /**
     * 根据控制细项获取维度值
     *
     * @return
     */
    @PostMapping("/client/budget/getControlKeyByDimension")
    Result<List<String>> getControlKeyByDimension(@RequestBody List<BudgetOccupyTsInfoDTO> budgetOccupyTsInfoList);

    /**
     * Posts the control keys as a JSON array of strings. GetControlKeyByDimension returns the same
     * List<String> shape, so its payload can be passed straight in. The results are
     * BudgetControlKeyVO items.
     */
    @PostMapping("/client/budget/selectActivityByOverBudget")
    Result<List<BudgetControlKeyVO>> selectActivityByOverBudget(@RequestBody List<String> controlKeys);

    /**
     * 专项基金名称
     *
     * @return
     */
    @PostMapping("/client/budget/specialFundTitle")
    Result<List<Object>> specialFundTitle(@RequestBody BudgetControlListQueryDTO budgetControlListQueryDTO);


    /**
     * 预算控制列表查询
     *
     * @return
     */
    @PostMapping("/client/budget/budgetControlList")
    Result<PageResult<BudgetControlListVO>> budgetControlList(@RequestBody BudgetControlListQueryDTO budgetControlListQueryDTO);

    /**
     * 预算控制列表标题查询
     *
     * @return
     */
    @PostMapping("/client/budget/budgetControlTitleList")
    Result<List<BudgetPageTitleVO>> budgetControlTitleList(@RequestBody BudgetControlListQueryDTO budgetControlListQueryDTO);

    /**
     * 根据控制细项查询维度明细
     *
     * @return
     */
    @PostMapping("/client/budget/selectBudgetDimensionsControlList")
    Result<List<BudgetDimensionsControlVO>> selectBudgetDimensionsControlList(@RequestBody BudgetControlListQueryDTO budgetControlListQueryDTO);

    /**
     * 工作交接分页查询
     */
    @PostMapping("/client/budget/workHandover/queryList")
    Result<PageResult<WorkHandoverListVO>> budgetWorkHandoverQueryList(@RequestBody WorkHandoverListQueryDTO workHandoverListQueryDTO);

    /**
     * 工作交接
     *
     * @param workHandoverDTO
     * @return
     */
    @PostMapping("/client/budget/workHandover")
    Result<Boolean> budgetWorkHandover(@RequestBody WorkHandoverDTO workHandoverDTO);

    /**
     * PPM系统获取费用类型对应模板的分摊预算维度
     *
     * @param budgetAllocationByExpenseTypeQueryDTO 入参
     * @return 分摊预算维度ID集合
     */
    @Operation(summary = "\u6309\u8d39\u7528\u79d1\u76ee\u67e5\u8be2\u5206\u914d\u7ef4\u5ea6")
    @PostMapping("/client/budget/queryAllocationDimensionByExpenseType")
    Result<List<Long>> queryAllocationDimensionByExpenseType(@RequestBody BudgetAllocationByExpenseTypeQueryDTO budgetAllocationByExpenseTypeQueryDTO);

    /**
     * PPM系统按活动预算分析维度查询维度ID
     *
     * @param budgetDimensionPairQueryDTO 入参
     * @return 维度对集合
     */
    @Operation(summary = "\u6309\u6d3b\u52a8\u9884\u7b97\u5206\u6790\u7ef4\u5ea6\u67e5\u8be2\u7ef4\u5ea6ID")
    @PostMapping("/client/budget/queryDimensionPairList")
    Result<List<BudgetDimensionPairVO>> queryDimensionPairList(@RequestBody BudgetDimensionPairQueryDTO budgetDimensionPairQueryDTO);

    /**
     * PPM系统通过activityItemCodeList获取预算值
     *
     * @param activityItemCodeList 入参
     * @return ActivityBudgetAndClosureVO
     */
    @Operation(summary = "\u67e5\u8be2\u6d3b\u52a8\u9884\u7b97")
    @PostMapping("/client/budget/queryBudgetByActivityItemCodeList")
    Result<List<ActivityBudgetAndClosureVO>> queryBudgetByActivityItemCodeList(@RequestBody List<String> activityItemCodeList);

    /**
     * 获取特定维度可用额度
     *
     * @param baseDimensionDto 基础维度属性dot
     */
    @PostMapping("/client/budget/getUsableBalance")
    Result<BudgetUsableTsVO> getUsableBalance(@RequestBody BaseDimensionDto baseDimensionDto);

    /**
     * budget-计算当年年累的可用预算
     *
     * @param budgetYtdUsableBalanceDTO 基础维度属性dot
     */
    @PostMapping("/client/budget/getYtdUsableBalance")
    Result<List<BudgetYtdUsableTsVO>> getYtdUsableBalance(@RequestBody BudgetYtdUsableBalanceDTO budgetYtdUsableBalanceDTO);

    /**
     * 返回业务模块在特定费用类型下所关联的预算可用额度二维表维度集合
     * @param boCode    业务编码
     * @param expenseCode   费用类型（可不传）
     * @return 业务可用额度二维表维度集合
     * */
    @GetMapping("/client/budget/getBudgetDimensionTemplateList")
    Result<String> getBudgetDimensionTemplateList(@RequestParam("boCode") String boCode, @RequestParam(value = "expenseCode",required = false) String expenseCode);

    /**
     * 执行费用 budget 预算结转修改
     *
     * @param budgetModifiedListDto
     * @return
     */
    @PostMapping("/client/budget/budgetModified")
    Result<BudgetBusinessVO> budgetModified(@RequestBody BudgetModifiedListDto budgetModifiedListDto);

    /**
     * 修改-审批通过
     *
     * @param baseDto
     * @return
     */
    @PostMapping("/client/budget/executeModifyPass")
    Result<Object> executeModifyPass(@RequestBody BaseDto baseDto);

    /**
     * 修改-发布
     *
     * @param baseDto
     * @return
     */
    @PostMapping("/client/budget/executeModifyRelease")
    Result<Object> executeModifyRelease(@RequestBody BaseDto baseDto);

    /**
     * 修改-审批回调
     *
     * @param baseDto
     * @return
     */
    @PostMapping("/client/budget/executeModifyCallback")
    Result<Object> executeModifyCallback(@RequestBody BaseDto baseDto);

    /**
     * 修改-回滚
     *
     * @param baseDto
     * @return
     */
    @PostMapping("/client/budget/executeModifyRollback")
    Result<Object> executeModifyRollback(@RequestBody BaseDto baseDto);

    /**
     * 预算结转，业财同步
     *
     * @param budgetExternalDto
     * @return
     */
    @PostMapping("/client/budget/syncExternalBudget")
    Result<ExternalBudgetSyncVO> syncExternalBudget(@RequestBody ExternalBudgetSyncDTO budgetExternalDto);

}
