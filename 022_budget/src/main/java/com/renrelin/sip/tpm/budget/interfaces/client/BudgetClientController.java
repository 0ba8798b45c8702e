/*
 * Exposes the budget service to outside callers over HTTP. Each handler binds its query parameters
 * or JSON body, calls one method on the BudgetClientApi from the inherited getBaseService(), and
 * wraps the return value with Result.ofSuccess. The controller holds no state of its own; the
 * constructor only passes the injected map of implementations to the base class. No handler
 * catches exceptions, so a failure raised by the service leaves the method instead of becoming a
 * success Result. Beyond Spring's binding, input is checked only on the external sync endpoint,
 * through bean validation. The empty class-level mapping means every path below is used exactly as
 * written.
 */
package com.renrelin.sip.tpm.budget.interfaces.client;

import com.renrelin.sip.annotation.SysLog;
import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.tpm.budget.api.BudgetClientApi;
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

import io.swagger.v3.oas.annotations.Operation;

import jakarta.validation.Valid;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 预算接口，供外部场景对接使用
 *
 */
@Slf4j
@RestController()
@RequestMapping("")
public class BudgetClientController extends MyBaseController<BudgetClientApi> {

    /**
     * Because this is the class's only constructor, Spring injects it with a map of
     * BudgetClientApi beans keyed by bean name.
     */
    public BudgetClientController(Map<String, BudgetClientApi> serviceImplMap) {
        // The map is handed over unchanged. getBaseService(), used by every handler below, comes
        // from the base class, so how an implementation is picked from this map is decided there,
        // not here.
        super(serviceImplMap);
    }

    /**
     * @Description: 分配组织
     */
    @Operation(summary = "分配组织")
    @GetMapping("/special/allocationDept")
    public Result<List<SelectVO>> allocationDeptList(@RequestParam("funCode") String funCode,
                                                     @RequestParam(value = "level",required = false) String level,
                                                     @RequestParam("startYear") String startYear,
                                                     @RequestParam("endYear") String endYear) {
        // level is optional, so it reaches the service as null when the caller omits it. The year
        // bounds stay strings and are neither parsed nor compared here, so a startYear later than
        // endYear is passed on as is.
        return Result.ofSuccess(getBaseService().allocationDeptList(funCode,level,startYear,endYear));
    }

    /**
     * @Description: 控制维度下拉数据源列表
     */
    @Operation(summary = "控制维度下拉数据源列表")
    @PostMapping("/special/controlDimension")
    public Result<List<BudgetSelectorVO>> controlDimension(@RequestBody SpecialDimensionDTO dto) {
        // The JSON body is bound into SpecialDimensionDTO without @Valid, so no bean validation
        // runs before the service call.
        return Result.ofSuccess(getBaseService().controlDimensionList(dto));
    }

    /**
     * @Description: 专款预算控制层级
     */
    @Operation(summary = "专款预算控制层级")
    @GetMapping("/special/controlLevel")
    public Result<List<SelectVO>> controlLevel() {
        // Takes no input; the list comes entirely from the service.
        return Result.ofSuccess(getBaseService().controlLevel());
    }

    /**
     * @Description: 专项使用进度
     */
    @Operation(summary = "专项使用进度")
    @PostMapping("/special/useActivityList")
    public Result<List<UseActivityVO>> useActivityList(@RequestParam("projectCode") String projectCode) {
        // Although mapped as POST, projectCode is read as a required request parameter (query
        // string or form field), not from the body. Omitting it fails binding before this method
        // runs.
        return Result.ofSuccess(getBaseService().useActivityList(projectCode));
    }
    /**
     * @Description: 配置维度列表
     */
    @Operation(summary = "配置维度列表")
    @PostMapping("/special/dimensionSettingList")
    public Result<List<String>> dimensionSettingList(@RequestParam("startYear") String startYear,
                                                     @RequestParam("endYear") String endYear){
        // Same pattern: both years are required request parameters on a POST, not body fields.
        return Result.ofSuccess(getBaseService().dimensionSettingList(startYear,endYear));
    }


    /**
     * @Description: 预算占用
     * @param: budgetOccupyTsDTOS
     */
    @PostMapping("/budget/occupy/save")
    public Result<Boolean> occupy(@RequestBody List<BudgetOccupyTsDTO> budgetOccupyTsDTOS){
        // The whole list goes to the service in one call. This layer checks neither for an empty
        // list nor for duplicate entries, and the Boolean returned is whatever the service
        // reports.
        return Result.ofSuccess(getBaseService().occupy(budgetOccupyTsDTOS));
    }

    /**
     * @Description: 预算实际占用
     * @param: budgetOccupyTsDTOS
     */
    @PostMapping("/budget/occupy/payment")
    public Result<Boolean> occupyPayment(@RequestBody List<BudgetOccupyTsDTO> budgetOccupyTsDTOS){
        // Takes the same BudgetOccupyTsDTO list shape as the occupy endpoint above; only the
        // service method differs, so the endpoint a caller picks is what selects between the two
        // operations.
        return Result.ofSuccess(getBaseService().occupyPayment(budgetOccupyTsDTOS));
    }

    /**
     * @Description: 获取预算额度
     * @param: budgetOccupyTsDTOS
     */
    @PostMapping("/budget/occupy/getAvailableTs")
    public Result<List<BudgetAvailableTsControlVerifyVO>> getAvailableTs(@RequestBody List<BudgetOccupyTsDTO> budgetOccupyTsDTOS){
        // Reads the same BudgetOccupyTsDTO list but returns a list of verification results instead
        // of a Boolean. Which result belongs to which input element is set by the service, not
        // here.
        return Result.ofSuccess(getBaseService().getAvailableTs(budgetOccupyTsDTOS));
    }

    /**
     * @Description: 根据维度信息获取预算控制主键
     * @param: budgetOccupyTsInfoDTOList
     */
    @PostMapping("/client/budget/getControlKeyByDimension")
    public Result<List<String>> getControlKeyByDimension(@RequestBody List<BudgetOccupyTsInfoDTO> budgetOccupyTsInfoDTOList){
        // Input elements are BudgetOccupyTsInfoDTO, a different type from the occupy endpoints,
        // and the result is a flat list of key strings.
        return  Result.ofSuccess(getBaseService().getControlKeyByDimension(budgetOccupyTsInfoDTOList));
    }

    /**
     * @Description: 根据超预算控制关键字键查询活动对应的辅助模板信息
     * @param: controlKeyList
     */
    @PostMapping("/client/budget/selectActivityByOverBudget")
    Result<List<BudgetControlKeyVO>>selectActivityByOverBudget(@RequestBody List<String> controlKeyList){
        // The list of control keys is the whole JSON body, a bare JSON array of strings, not a
        // field inside an object.
        return  Result.ofSuccess(getBaseService().selectActivityByOverBudget(controlKeyList));
    }

    /**
     * @Description: 获取维度配置信息
     */
    @GetMapping("/client/getDimensionSetting")
    public Result<DimensionSettingVO> getDimensionSetting(@RequestParam("dimensionCode") String dimensionCode, @RequestParam("year")String year){
        // Calls the two-argument overload of getDimensionSetting; the endpoint below calls a
        // four-argument overload with the same first two values.
        return  Result.ofSuccess(getBaseService().getDimensionSetting(dimensionCode, year));
    }
    /**
     * @Description: 获取维度配置信息-适用于活动对应的辅助模板维度信息
     */
    @GetMapping("/client/getDimensionSettingForActivity")
    public Result<DimensionSettingVO> getDimensionSettingForActivity(@RequestParam("dimensionCode") String dimensionCode, @RequestParam("year")String year
            ,@RequestParam("budgetTemplateCode")String budgetTemplateCode,@RequestParam("boCode")String boCode){
        // All four parameters are required, so a request without budgetTemplateCode or boCode is
        // rejected during binding and never falls back to the two-argument lookup above.
        return  Result.ofSuccess(getBaseService().getDimensionSetting(dimensionCode, year
                ,budgetTemplateCode,boCode));
    }

    /**
     * @Description: 预算使用情况查询
     * @param budgetUsageDTO
     */
    @PostMapping("/client/budgetUsage/page")
    public Result<List<BudgetUsageVO>> page(@RequestBody BudgetUsageDTO budgetUsageDTO) {
        // Assigning to a local before returning changes nothing; the value is the same
        // Result.ofSuccess wrapper the other handlers return directly.
        Result<List<BudgetUsageVO>> result = Result.ofSuccess(getBaseService().page(budgetUsageDTO));
        return result;
    }

    /**
     * @Description: 查询预算使用年份
     */
    @GetMapping("/client/budgetUsage/year")
    public Result<List<String>> year() {
        // Takes no parameters; the service alone decides which years are listed.
        Result<List<String>> result = Result.ofSuccess(getBaseService().year());
        return result;
    }

    /**
     * @Description: 批量获取预算使用情况
     * @param budgetUsageBatchDTO
     */
    @PostMapping("/client/batch/budgetUsage")
    public Result<List<BudgetUsageBatchVO>> batchBudgetUsage(@RequestBody BudgetUsageBatchDTO budgetUsageBatchDTO) {
        // Shares its BudgetUsageBatchDTO body type with the project endpoint below; the two differ
        // only in the service method called and the result element type.
        Result<List<BudgetUsageBatchVO>> result = Result.ofSuccess(getBaseService().batchBudgetUsage(budgetUsageBatchDTO));
        return result;
    }

    /**
     * @Description: 批量获取项目预算使用情况
     * @param budgetUsageBatchDTO
     */
    @PostMapping("/client/batch/projectBudgetUsage")
    public Result<List<ProjectBudgetUsageBatchVO>> projectBudgetUsage(@RequestBody BudgetUsageBatchDTO budgetUsageBatchDTO) {
        Result<List<ProjectBudgetUsageBatchVO>> result = Result.ofSuccess(getBaseService().projectBudgetUsage(budgetUsageBatchDTO));
        return result;
    }

    /**
     * @Description: 预算使用情况
     */
    @PostMapping("/client/budget/budgetControlList")
    public Result<PageResult<BudgetControlListVO>> budgetControlList(@RequestBody BudgetControlListQueryDTO queryDTO) {
        // Unlike the usage page endpoint above, which returns a plain list, this one returns the
        // service's PageResult, so paging details reach the caller inside the Result.
        Result<PageResult<BudgetControlListVO>> result = Result.ofSuccess(getBaseService().budgetControlList(queryDTO));
        return result;
    }

    /**
     * @Description: 预算使用情况表标题-专项预算标题层级
     */
    @PostMapping("/client/budget/specialFundTitle")
    public Result<List<Object>> specialFundTitle(@RequestBody BudgetControlListQueryDTO queryDTO) {
        // The element type is left as Object, so the JSON shape of each title entry is whatever
        // the service places in the list.
        Result<List<Object>> result = Result.ofSuccess(getBaseService().specialFundTitle(queryDTO));
        return result;
    }

    /**
     * @Description: 预算使用情况，专项预算多维度查询
     */
    @PostMapping("/client/budget/selectBudgetDimensionsControlList")
    public Result<List<BudgetDimensionsControlVO>> selectBudgetDimensionsControlList(@RequestBody BudgetControlListQueryDTO queryDTO) {
        // The same BudgetControlListQueryDTO body also drives the neighbouring list, special fund
        // title and title list endpoints; each forwards it to a different service method.
        Result<List<BudgetDimensionsControlVO>> result = Result.ofSuccess(getBaseService().selectBudgetDimensionsControlList(queryDTO));
        return result;
    }

    /**
     * @Description:预算使用情况表标题
     */
    @PostMapping("/client/budget/budgetControlTitleList")
    public Result<List<BudgetPageTitleVO>> budgetControlTitleList(@RequestBody BudgetControlListQueryDTO queryDTO) {
        Result<List<BudgetPageTitleVO>> result = Result.ofSuccess(getBaseService().budgetControlTitleList(queryDTO));
        return result;
    }


    /**
     * @Description: 根据控制维度获取维度配置信息
     */
    @PostMapping("/client/getDimensionSettingByControlDimensionId")
    public Result<DimensionSettingVO> getDimensionSettingByControlDimensionId(@RequestParam("dimensionCode") String dimensionCode, @RequestParam("controlDimensionId")Long controlDimensionId){
        // Spring converts controlDimensionId from the request string to Long. A non-numeric value
        // fails conversion, and the service is not called.
        return  Result.ofSuccess(getBaseService().getDimensionSettingByControlDimensionId(dimensionCode, controlDimensionId));
    }

    /**
     * @Description: 预算交接-查询
     * @param: workHandoverListQueryDTO
     */
    @PostMapping("/client/budget/workHandover/queryList")
    Result<PageResult<WorkHandoverListVO>> budgetWorkHandoverQueryList(@RequestBody WorkHandoverListQueryDTO workHandoverListQueryDTO) {
        // Uses the handover DTO and VO types from the sys packages rather than the budget ones;
        // the page wrapper is built by the service.
        return Result.ofSuccess(getBaseService().budgetWorkHandoverQueryList(workHandoverListQueryDTO));
    }

    /**
     * @Description: 预算交接-新增
     * @param: workHandoverDTO
     */
    @PostMapping("/client/budget/workHandover")
    Result<Boolean> budgetWorkHandover(@RequestBody WorkHandoverDTO workHandoverDTO) {
        return Result.ofSuccess(getBaseService().budgetWorkHandover(workHandoverDTO));
    }

    /**
     * @Description: 按费用科目查询分配维度
     * @param: 费用科目查询分配维度数据传输对象
     * @return: 返回分配维度ID列表
     */
    @Operation(summary = "按费用科目查询分配维度")
    @PostMapping("/client/budget/queryAllocationDimensionByExpenseType")
    public Result<List<Long>> queryAllocationDimensionByExpenseType(@RequestBody BudgetAllocationByExpenseTypeQueryDTO budgetAllocationByExpenseTypeQueryDto) {
        // Returns bare Long IDs rather than VO objects; the pair query below returns richer
        // dimension pair objects.
        return Result.ofSuccess(getBaseService().queryAllocationDimensionByExpenseType(budgetAllocationByExpenseTypeQueryDto));
    }

    /**
     * @Description: 按活动预算6维查询维度ID
     * @param: budgetDimensionPairQueryDto 预算维度对查询数据传输对象
     * @return: 返回预算维度对VO列表
     */
    @Operation(summary = "按活动预算6维查询维度ID")
    @PostMapping("/client/budget/queryDimensionPairList")
    public Result<List<BudgetDimensionPairVO>> queryDimensionPairList(@RequestBody BudgetDimensionPairQueryDTO budgetDimensionPairQueryDto){
        return Result.ofSuccess(getBaseService().queryDimensionPairList(budgetDimensionPairQueryDto));
    }

    /**
     * @Description: 查询活动预算
     * @param: activityItemCodes 活动编码列表
     * @return: 返回活动预算和预算结余
     */
    @Operation(summary = "查询活动预算")
    @PostMapping("/client/budget/queryBudgetByActivityItemCodeList")
    public Result<List<ActivityBudgetAndClosureVO>> queryBudgetByActivityItemCodeList(@RequestBody List<String> activityItemCodes){
        // As with selectActivityByOverBudget, the body is a bare JSON array of strings, here
        // activity item codes.
        return Result.ofSuccess(getBaseService().queryBudgetByActivityItemCodeList(activityItemCodes));
    }

    /**
     * @Description: 获取可用余额
     * @param: baseDimensionDto
     */
    @Operation(summary = "获取可用余额")
    @PostMapping("/client/budget/getUsableBalance")
    public Result<BudgetUsableTsVO> getUsableBalance(@RequestBody BaseDimensionDto baseDimensionDto) {
        // Takes a single BaseDimensionDto and returns one balance object. To query several at
        // once, the YTD endpoint below takes a batch DTO and returns a list.
        return Result.ofSuccess(getBaseService().getUsableBalance(baseDimensionDto));
    }

    /**
     * @Description: 获取YTD可用余额（批量）
     * @param: budgetYtdUsableBalanceDTO
     */
    @Operation(summary = "获取YTD可用余额（批量）")
    @PostMapping("/client/budget/getYtdUsableBalance")
    public Result<List<BudgetYtdUsableTsVO>> getYtdUsableBalance(@RequestBody BudgetYtdUsableBalanceDTO budgetYtdUsableBalanceDTO) {
        return Result.ofSuccess(getBaseService().getYtdUsableBalance(budgetYtdUsableBalanceDTO));
    }

    /**
     * @Description:  获取预算模板字典列表
     */
    @Operation(summary = "获取预算模板字典列表")
    @GetMapping("/client/budget/getBudgetDimensionTemplateList")
    public Result<String> getBudgetDimensionTemplateList(@RequestParam("boCode")String boCode, @RequestParam(value = "expenseCode", required = false)String expenseCode) {
        // expenseCode is optional and arrives as null when absent, while boCode is required. The
        // result is a single String, not a list.
        return Result.ofSuccess(getBaseService().getBudgetDimensionTemplateList(boCode,expenseCode));
    }

    /**
     * @Description: 预算调整
     * @param: budgetModifiedListDto
     * @return: BudgetBusinessVO
     */
    @Operation(summary = "预算调整")
    @PostMapping("/client/budget/budgetModified")
    public Result<BudgetBusinessVO> budgetModified(@RequestBody BudgetModifiedListDto budgetModifiedListDto){
        // This adjustment call and the four execute endpoints below are separate requests. The
        // controller keeps no state between them and enforces no order, so any sequencing rule
        // must hold in the service.
        return Result.ofSuccess(getBaseService().budgetModified(budgetModifiedListDto));
    }

    /**
     * @Description: 执行预算调整通过
     * @param: baseDto
     * @return: Object
     */
    @Operation(summary = "执行预算调整通过")
    @PostMapping("/client/budget/executeModifyPass")
    public Result<Object> executeModifyPass(@RequestBody BaseDto baseDto) {
        // The declared type is Result<Object>, so the data in the response takes whatever type the
        // service returns.
        return Result.ofSuccess(getBaseService().executeModifyPass(baseDto));
    }

    /**
     * @Description: 调整释放
     * @param: baseDto
     * @return: Object
     */
    @Operation(summary = "调整释放")
    @PostMapping("/client/budget/executeModifyRelease")
    public Result<Object> executeModifyRelease(@RequestBody BaseDto baseDto) {
        // Takes the same BaseDto body as executeModifyPass; only the service method called
        // differs.
        return Result.ofSuccess(getBaseService().executeModifyRelease(baseDto));
    }

    /**
     * @Description: 预算调整二次确认
     * @param: baseDto 基础数据传输对象
     * @return: Object 操作结果
     */
    @Operation(summary = "预算调整二次确认")
    @PostMapping("/client/budget/executeModifyCallback")
    public Result<Object> executeModifyCallback(@RequestBody BaseDto baseDto) {
        return Result.ofSuccess(getBaseService().executeModifyCallback(baseDto));
    }

    /**
     * @Description: 预算调整回退
     * @param: baseDto
     * @return: Object
     */
    @Operation(summary = "预算调整回退")
    @PostMapping("/client/budget/executeModifyRollback")
    public Result<Object> executeModifyRollback(@RequestBody BaseDto baseDto) {
        // Like the pass, release and callback endpoints, it accepts a BaseDto and returns whatever
        // the service produces, wrapped as a success.
        return Result.ofSuccess(getBaseService().executeModifyRollback(baseDto));
    }

    /**
     * @Description: 同步外部预算数据
     * @param: dto 同步DTO
     * @return: Result<ExternalBudgetSyncVO>
     */
    @Operation(summary = "同步外部预算数据")
    @PostMapping("/client/budget/syncExternalBudget")
    @SysLog(title = "同步外部预算数据")
    public Result<ExternalBudgetSyncVO> syncExternalBudget(@Valid @RequestBody ExternalBudgetSyncDTO dto) {
        // @Valid makes Spring run bean validation on ExternalBudgetSyncDTO before this line. A
        // constraint violation raises an error during binding, so the service is reached only with
        // a DTO that passed its constraints. This is the only handler here that validates its
        // body.
        return Result.ofSuccess(getBaseService().syncExternalBudget(dto));
    }
}
