/*
 * Declares a Spring Cloud OpenFeign client that other services use to call the "activity" service
 * over HTTP. Spring generates the implementation at runtime, so each abstract method becomes one
 * request built from its mapping annotation: @RequestParam values go into the query string,
 * @PathVariable values into the URL, and @RequestBody values are serialized into the body. Every
 * method's response is deserialized into the shared Result wrapper, with PageResult inside it for
 * paged lookups. The methods share no state and need no call order. This client sets only name
 * "activity" and no contextId, so its Spring context id defaults to that name;
 * ActivityItemSfaExecuteDataClient sets its own contextId while targeting the same service.
 */
package com.renrelin.sip.tpm.activity.feign.client;

import com.renrelin.sip.model.Result;
import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.tpm.activity.dto.ActivityClosureDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemSfaExecuteDataDTO;
import com.renrelin.sip.tpm.activity.dto.DimensionWithoutTimeDTO;
import com.renrelin.sip.tpm.activity.dto.ExecResultSfaSaveDTO;
import com.renrelin.sip.tpm.activity.dto.PaymentProjectBudgetOccupyDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundClientDTO;
import com.renrelin.sip.tpm.activity.dto.SkuSplitWeight;
import com.renrelin.sip.tpm.activity.dto.query.ActivityItemClosureQuery;
import com.renrelin.sip.tpm.activity.dto.query.ActivityItemSfaExecuteDataQueryDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityPaymentQuery;
import com.renrelin.sip.tpm.activity.dto.query.ExecResultSfaQuery;
import com.renrelin.sip.tpm.activity.dto.query.NeedClosureActivityItemQuery;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialPeriodSettingVO;
import com.renrelin.sip.tpm.activity.vo.ActivityItemMasterDataVO;
import com.renrelin.sip.tpm.activity.vo.ActivityItemSfaExecuteDataVO;
import com.renrelin.sip.tpm.activity.vo.ActivityPaymentItemVO;
import com.renrelin.sip.tpm.activity.vo.ActivityRepeatedlyListVO;
import com.renrelin.sip.tpm.activity.vo.ActivityStoreVO;
import com.renrelin.sip.tpm.activity.vo.ExecResultSfaVO;
import com.renrelin.sip.tpm.activity.vo.PaymentBudgetActivityContextVO;
import com.renrelin.sip.tpm.activity.vo.ProjectInfoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectSpecialFundClientVO;
import com.renrelin.sip.tpm.activity.vo.ShipmentInfoVo;
import com.renrelin.sip.tpm.activity.vo.SkuSplitWeightVO;
import com.renrelin.sip.tpm.activity.vo.SplitActivityItemByMonthAndStoreVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureDetailVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityItemMonthSplitVO;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 活动的业务接口
 */
@FeignClient(name = "activity")
public interface ActivityClient {


    /**
     * Sends the whole payment query as a JSON body and gets one page of activity items back, so
     * paging fields travel inside the query object.
     */
    @PostMapping("/client/payment/getActivityItem")
    Result<PageResult<ActivityPaymentItemVO>> getActivityItem(@RequestBody ActivityPaymentQuery query);

    /**
     * Targets the same URL as ActivityItemSfaExecuteDataClient.pageList, which builds it from its
     * class-level path plus "/pageList"; a change to the server route must be made in both
     * clients.
     */
    @PostMapping(value = "/client/activity/itemSfaExecuteData/pageList")
    Result<PageResult<ActivityItemSfaExecuteDataVO>> pageActivityItemSfaExecuteData(@RequestBody ActivityItemSfaExecuteDataQueryDTO query);

    /**
     * Same endpoint as ActivityItemSfaExecuteDataClient.create, so the two clients must keep
     * identical paths.
     */
    @PostMapping(value = "/client/activity/itemSfaExecuteData/create")
    Result<Boolean> createActivityItemSfaExecuteData(@RequestBody ActivityItemSfaExecuteDataDTO dto);

    /**
     * Same endpoint as ActivityItemSfaExecuteDataClient.upsert, whose own comment describes it as
     * updating when the record exists and inserting otherwise.
     */
    @PostMapping(value = "/client/activity/itemSfaExecuteData/upsert")
    Result<Boolean> upsertActivityItemSfaExecuteData(@RequestBody ActivityItemSfaExecuteDataDTO dto);

    /**
     * Activity-side counterpart of projectWorkHandoverQueryList; both take the same query DTO and
     * differ only in the /activity versus /project path segment.
     */
    @PostMapping(value = "/client/activity/workHandover/queryList")
    Result<PageResult<WorkHandoverListVO>> activityWorkHandoverQueryList(@RequestBody WorkHandoverListQueryDTO queryDTO);

    /**
     * Paired with projectWorkHandover, which sends the same WorkHandoverDTO to the project path; a
     * handover covering both areas takes two separate calls.
     */
    @PostMapping(value = "/client/activity/workHandover")
    Result<Boolean> activityWorkHandover(@RequestBody WorkHandoverDTO dto);

    /**
     * The project code is sent as the required query parameter "projectCode".
     */
    @GetMapping(value = "/client/project/getProjectInfoByCode")
    Result<ProjectInfoVO> getProjectInfoByCode(@RequestParam("projectCode") String projectCode);

    /**
     * 查询主题营销或方案关联活动/方案数量
     *
     * @param codes 代码
     */
    @GetMapping(value = "/client/project/countProjectThemeProjectReferences")
    Result<Integer> countProjectThemeProjectReferences(@RequestParam(value = "codes", required = false) List<String> codes);

    /**
     * 查询主题营销或方案关联活动/方案数量
     *
     * @param codes 代码
     */
    @GetMapping(value = "/client/activity/countProjectThemeActivityReferences")
    Result<Integer> countProjectThemeActivityReferences(@RequestParam(value = "codes", required = false) List<String> codes);

    /**
     * Both identifiers are optional query parameters; a null argument leaves that parameter out of
     * the URL. The request is a POST with no body.
     */
    @PostMapping(value = "/client/activity/isSpecialFund")
    Result<Boolean> isSpecialFund(@RequestParam(value = "id", required = false) Long id,
                                  @RequestParam(value = "code", required = false) String code);

    /**
     * Each list is sent as a repeated query parameter, for example
     * activityCodeList=A&activityCodeList=B, so very long lists lengthen the URL.
     */
    @PostMapping(value = "/client/activity/queryAuditRemark")
    Result<Map<String, String>> queryAuditRemark(@RequestParam(value = "activityCodeList", required = false) List<String> activityCodeList,
                                                 @RequestParam(value = "rowNumList", required = false) List<String> rowNumList);

    /**
     * Takes a single opaque key string as a query parameter and returns the occupied amount as a
     * BigDecimal.
     */
    @GetMapping(value = "/client/project/getProjectActivityOccupy")
    Result<BigDecimal> getProjectActivityOccupy(@RequestParam("key") String key);

    /**
     * The five dimension values are sent as separate query parameters under the names shown.
     * Reordering the Java arguments is harmless because the names, not the positions, bind them.
     */
    @GetMapping(value = "/client/project/getProjectActivityOccupyByDimension")
    Result<BigDecimal> getProjectActivityOccupyByDimension(@RequestParam("controlTime") String controlTime,
                                                             @RequestParam("controlChannel") String controlChannel,
                                                             @RequestParam("hierarchyCode") String hierarchyCode,
                                                             @RequestParam("budgetTypeCode") String budgetTypeCode,
                                                             @RequestParam("materialSeriesCode") String materialSeriesCode);

    /**
     * The DTO is serialized as a JSON body attached to a GET request.
     */
    @GetMapping(value = "/client/project/getProjectActivityByDimension")
    Result<List<ProjectSpecialFundClientVO>> getProjectActivityByDimension(@RequestBody ProjectSpecialFundClientDTO dto);

    /**
     * Unlike the other methods in this client, this path is not under /client: the activity
     * service serves the sell-in data at /activity/sellIn/getList.
     */
    @PostMapping(value = "/activity/sellIn/getList")
    Result<List<ShipmentInfoVo>> getshipmentlist(@RequestParam(value = "dtcodes", required = false) List<String> dtcodes,
                                                 @RequestParam(value = "dateTimes", required = false) List<String> dateTimes);

    /**
     * 保存活动预警求参数
     *
     * @param refreshKey 刷新key
     * @return true or false
     */
    @PostMapping("/client/activity/warnRefresh/saveActivityWarnRefreshKey")
    Result<Boolean> saveActivityWarnRefreshKey(@RequestParam(value = "refreshKey", required = true) List<String> refreshKey);

    /**
     * Takes no arguments; the refresh targets whatever the server holds, for example keys stored
     * earlier through saveActivityWarnRefreshKey.
     */
    @GetMapping("/client/activity/warnRefresh/refreshActivityWarn")
    Result<Boolean> refreshActivityWarn();

    /**
     * Row numbers go out as a repeated query parameter, and the result comes back as a map from a
     * string key to a list of strings.
     */
    @PostMapping("/client/activity/splitMaterialCode")
    Result<Map<String, List<String>>> splitMaterialCode(@RequestParam("rowNumList") List<String> rowNumList);

    /**
     * The SkuSplitWeight object is posted as the JSON body, and one SkuSplitWeightVO is returned
     * per result row.
     */
    @PostMapping(value = "/client/activity/getSkuSplitWeight")
    Result<List<SkuSplitWeightVO>> getSkuSplitWeight(@RequestBody SkuSplitWeight query);

    /**
     * 方案结案
     * @param projectType 结案类型
     * @return true false
     */
    @PostMapping("/client/project/closeProject")
    Result<Boolean> closeProject(@RequestParam("projectType") String projectType);

    /**
     * Posts an ActivityItemDTO and receives an ActivityItemDTO back. The result is a newly
     * deserialized object, so the caller's instance is not updated and the caller must use the
     * return value.
     */
    @PostMapping("/client/activity/calculateItemTs")
    Result<ActivityItemDTO> calculateItemTs(@RequestBody ActivityItemDTO activityItemDTO);

    /**
     * 根据ids查询执行结果
     * @param ids ids
     * @return 返回结果
     */
    @GetMapping("/exec/result/client/getExecResultSfaListByIds")
    Result<List<ExecResultSfaVO>> getExecResultSfaListByIds(@RequestParam("ids") List<Long> ids);

    /**
     * The explicit public modifier is redundant in an interface. Like its neighbours, this path
     * sits under /exec/result/client rather than /client.
     */
    @PostMapping("/exec/result/client/queryExecResultSfaList")
    public Result<List<ExecResultSfaVO>> queryExecResultSfaList(@RequestBody ExecResultSfaQuery query);

    /**
     * The list of save DTOs is posted as a JSON array body, and the saved records are returned as
     * view objects.
     */
    @PostMapping("/exec/result/client/saveBatch")
    public Result<List<ExecResultSfaVO>> batchSaveExecResultSfa(@RequestBody List<ExecResultSfaSaveDTO> saveDTOs);

    /**
     * The month-and-store keys travel as a JSON array of strings in the body rather than as query
     * parameters.
     */
    @PostMapping("/client/activity/getByMonthAndStoreSlitList")
    Result<List<SplitActivityItemByMonthAndStoreVO>> getByMonthAndStoreSlitList(@RequestBody List<String> monthAndStoreList);

    /**
     * Looks up closure details for one activity code passed as a query parameter.
     */
    @GetMapping("/client/activity/getActivityClosureDetail")
    Result<ActivityClosureDetailVO> getActivityClosureDetail(@RequestParam("activityCode") String activityCode);

    @PostMapping("/client/activity/getActivityItemClosureDetail")
    Result<List<ActivityClosureItemDetailVO>> getActivityItemClosureDetail(@RequestBody ActivityItemClosureQuery query);

    /**
     * The parameter has no annotation; Feign encodes a single unannotated parameter as the request
     * body.
     */
    @PostMapping("/client/activity/getActivityStoreList")
    Result<Map<String,List<ActivityStoreVO>>> getActivityStoreList(ActivityItemClosureQuery query);

    @GetMapping("/client/activity/getActivityItemMonthSplitList")
    @Operation(summary = "活动结案-查询活动明细按月拆分数据")
    Result<List<ActivityItemMonthSplitVO>> getActivityItemMonthSplitList(@RequestParam("activityItemCode") String activityItemCode);

    /**
     * The closure type is placed in the URL path, and the list of closure DTOs goes in the body.
     */
    @PostMapping("/client/activity/activityClosureCallback/{type}")
    @Operation(summary = "活动结案-结案审批通过回调")
    Result<Boolean> activityClosureCallback(@RequestBody List<ActivityClosureDTO> closureDTOs, @PathVariable("type") String type);

    /**
     * A GET with no parameters that returns the single month-end settlement settings object.
     */
    @GetMapping("/client/activity/financialPeriod/info")
    @Operation(summary = "月结设置info")
    Result<ActivityFinancialPeriodSettingVO> getFinancialPeriodInfo();

    /**
     * Activity item codes are posted as a JSON array, and one context entry is returned per
     * result.
     */
    @PostMapping("/client/activity/paymentBudgetContext")
    @Operation(summary = "核销占预算活动上下文")
    Result<List<PaymentBudgetActivityContextVO>> queryPaymentBudgetActivityContext(@RequestBody List<String> activityItemCodes);

    /**
     * Posts a list of codes as a JSON array body and returns master-data records for them.
     */
    @PostMapping("/client/activity/activityItemMasterDataByCodes")
    @Operation(summary = "按活动明细编码查询已生效活动明细主数据")
    Result<List<ActivityItemMasterDataVO>> queryActivityItemMasterDataByCodes(@RequestBody List<String> codes);

    /**
     * The budget-occupation entries are posted as a JSON array, and the result reports only a
     * Boolean.
     */
    @PostMapping("/client/activity/occupyPaymentProjectBudget")
    @Operation(summary = "核销占用方案预算")
    Result<Boolean> occupyPaymentProjectBudget(@RequestBody List<PaymentProjectBudgetOccupyDTO> budgetOccupyDTOs);

    /**
     * Returns budget-owner dimensions for one project code sent as a query parameter.
     */
    @GetMapping("/client/project/getBoByprojectCode")
    @Operation(summary = "通过方案code查询budget owner")
    Result<List<DimensionWithoutTimeDTO>> getBoByprojectCode(@RequestParam("projectCode") String projectCode);

    /**
     * The Boolean is rendered into the path as "true" or "false", and the affected codes are
     * posted as a JSON array.
     */
    @PostMapping("/client/activity/updateClosureStatus/{isFinal}")
    @Operation(summary = "活动最终结案状态保存，回滚")
    Result<Boolean> updateClosureStatus( @PathVariable("isFinal") Boolean isFinal,@RequestBody List<String> codes);

    /**
     * A POST with neither parameters nor body.
     */
    @PostMapping("/client/activity/remindClosure")
    Result<Boolean> remindClosure();

    /**
     * Every filter is optional, so null arguments drop out of the query string. The LocalDate
     * values are turned into text by the client's parameter formatting.
     */
    @PostMapping("/client/activity/selectRepeatActivityInfoList")
    @Operation(summary = "查询是否存在重复活动")
    Result<List<ActivityRepeatedlyListVO>> selectRepeatActivityInfoList(
            @RequestParam(value = "vendorCode", required = false) String vendorCode,
            @RequestParam(value = "accountGroupCode", required = false) String accountGroupCode,
            @RequestParam(value = "soldToCode", required = false) String soldToCode,
            @RequestParam(value = "activityStartDate", required = false) LocalDate activityStartDate,
            @RequestParam(value = "activityEndDate", required = false) LocalDate activityEndDate,
            @RequestParam(value = "calculationTypeCode", required = false) String calculationTypeCode,
            @RequestParam(value = "expenseTypeCodes", required = false) List<String> expenseTypeCodes);

    /**
     * Shares its summary with selectRepeatActivityInfoList but takes only a date range and a
     * single expense type code, and returns plain strings.
     */
    @PostMapping("/client/activity/selectActivityNumber")
    @Operation(summary = "查询是否存在重复活动")
    public Result<List<String>> selectActivityNumber(@RequestParam("activityStartDate") LocalDate activityStartDate,
                                                         @RequestParam("activityEndDate") LocalDate activityEndDate,
                                                     @RequestParam("expenseTypeCode") String expenseTypeCode);

    /**
     * The paging and filter criteria travel inside the query object posted as the body.
     */
    @PostMapping("/client/activity/queryNeedClosureActivityItemPage")
    @Operation(summary = "查询可结案列表")
    Result<PageResult<ActivityClosureItemDetailVO>> queryNeedClosureActivityItemPage(@RequestBody NeedClosureActivityItemQuery needClosureActivityItemQuery);


    /**
     * Project-side counterpart of activityWorkHandoverQueryList, using the same query DTO and
     * result type.
     */
    @PostMapping(value = "/client/project/workHandover/queryList")
    Result<PageResult<WorkHandoverListVO>> projectWorkHandoverQueryList(@RequestBody WorkHandoverListQueryDTO queryDTO);

    /**
     * Same request shape as activityWorkHandover, differing only in the /client/project path.
     */
    @PostMapping(value = "/client/project/workHandover")
    Result<Boolean> projectWorkHandover(@RequestBody WorkHandoverDTO dto);
}
