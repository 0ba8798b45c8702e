/*
 * Exposes activity operations to other services over HTTP under /client/activity: special-fund
 * checks, fee calculation, closure queries and callbacks, budget occupation, duplicate checks and
 * work handover. Every endpoint forwards its query parameters, path variables or JSON body to the
 * injected ActivityClientApi and wraps the return value in Result.ofSuccess, so the returned data
 * and its rules come from that API. calculateItemTs is the only endpoint that checks its input
 * here before forwarding. Parameters marked required=false reach the API as null when absent.
 */
package com.renrelin.sip.tpm.activity.interfaces.client;

import com.renrelin.sip.model.Result;
import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.tpm.activity.dto.ActivityClosureDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.PaymentProjectBudgetOccupyDTO;
import com.renrelin.sip.tpm.activity.dto.SkuSplitWeight;
import com.renrelin.sip.tpm.activity.dto.query.ActivityItemClosureQuery;
import com.renrelin.sip.tpm.activity.dto.query.NeedClosureActivityItemQuery;
import com.renrelin.sip.tpm.activity.feign.api.ActivityClientApi;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialPeriodSettingVO;
import com.renrelin.sip.tpm.activity.vo.ActivityItemMasterDataVO;
import com.renrelin.sip.tpm.activity.vo.ActivityRepeatedlyListVO;
import com.renrelin.sip.tpm.activity.vo.ActivityStoreVO;
import com.renrelin.sip.tpm.activity.vo.PaymentBudgetActivityContextVO;
import com.renrelin.sip.tpm.activity.vo.SkuSplitWeightVO;
import com.renrelin.sip.tpm.activity.vo.SplitActivityItemByMonthAndStoreVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureDetailVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityItemMonthSplitVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.annotation.Resource;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 活动调用client层
 */
@Slf4j
@RestController
@RequestMapping("/client/activity")
public class ActivityClient {

    @Resource
    private ActivityClientApi activityClientApi;

    /**
     * 判断是否为专项资金
     */
    @PostMapping(value = "/isSpecialFund")
    public Result<Boolean> isSpecialFund(@RequestParam(value = "id",required = false)Long id,
                                         @RequestParam(value = "code",required = false)String code){
        // Either id or code may be omitted; both go to the API as given, possibly null.
        return Result.ofSuccess(activityClientApi.isSpecialFund(id,code));
    }


    /**
     * 统计项目主题活动引用次数
     */
    @GetMapping(value = "/countProjectThemeActivityReferences")
    public Result<Integer> countProjectThemeActivityReferences(@RequestParam(value = "codes",required = false) List<String> codes){
        // codes is optional, so a missing parameter passes null rather than an empty list.
        return Result.ofSuccess(activityClientApi.countProjectThemeActivityReferences(codes));
    }

    /**
     * 取得备注
     */
    @PostMapping(value = "/queryAuditRemark")
    public Result<Map<String,String>> queryAuditRemark(@RequestParam(value = "activityCodeList",required = false) List<String> activityCodeList,
                                                       @RequestParam(value = "rowNumList",required = false) List<String> rowNumList){
        // Both lists are optional and are forwarded unchanged; the result map comes straight from
        // the API.
        return Result.ofSuccess(activityClientApi.queryAuditRemark(activityCodeList,rowNumList));
    }

    /**
     * 取得分摊条码
     */
    @PostMapping(value = "/splitMaterialCode")
    public Result<Map<String,List<String>>> splitMaterialCode(@RequestParam("rowNumList")List<String> rowNumList){
        // rowNumList is required, so Spring rejects a request without it before this method runs.
        return Result.ofSuccess(activityClientApi.splitMaterialCode(rowNumList));
    }

    /**
     * 获取商品维度拆分权重
     */
    @PostMapping(value = "/getSkuSplitWeight")
    public Result<List<SkuSplitWeightVO>> getSkuSplitWeight(@RequestBody SkuSplitWeight skuSplitWeight){
        // The JSON body is bound to SkuSplitWeight and forwarded whole.
        return Result.ofSuccess(activityClientApi.getSkuSplitWeight(skuSplitWeight));
    }

    /**
     * 活动条款计算接口
     */
    @Operation(summary = "活动条款费用计算")
    @PostMapping(value = "/calculateItemTs")
    public Result<ActivityItemDTO> calculateItemTs(@RequestBody ActivityItemDTO activityItemDTO){
        // These two checks are the only input validation in this controller and run before the API
        // call, item code first.
        Asserts.fail(StringUtils.isBlank(activityItemDTO.getActivityItemCode()),"activityItemCode不能为空");
        Asserts.fail(activityItemDTO.getSalesForecast() == null,"salesForecast不能为空");
        return Result.ofSuccess(activityClientApi.calculateItemTs(activityItemDTO));
    }

    /**
     * 取得门店细分活动数据
     */
    @Operation(summary = "活动条款费用计算")
    @PostMapping(value = "/getByMonthAndStoreSlitList")
    public Result<List<SplitActivityItemByMonthAndStoreVO>> getByMonthAndStoreSlitList(@RequestBody List<String> activityItemCodeList){
        // Delegates to the API's getActivityItemMonthAndStoreSlitList; the body is a plain JSON
        // array of item codes.
        return Result.ofSuccess(activityClientApi.getActivityItemMonthAndStoreSlitList(activityItemCodeList));
    }

    /**
     * 返回活动结案详情
     */
    @Operation(summary = "活动结案-查询活动详情")
    @GetMapping(value = "/getActivityClosureDetail")
    public Result<ActivityClosureDetailVO> getActivityClosureDetail(@RequestParam("activityCode")String activityCode){
        // activityCode is a required query parameter; the detail object is returned as the API
        // builds it.
        return Result.ofSuccess(activityClientApi.getActivityClosureDetail(activityCode));
    }

    /**
     * 返回活动条款关键信息
     */
    @Operation(summary = "活动结案-查询活动详情")
    @PostMapping(value = "/getActivityItemClosureDetail")
    public Result<List<ActivityClosureItemDetailVO>> getActivityItemClosureDetail(@RequestBody ActivityItemClosureQuery query){
        // getActivityStoreList accepts the same ActivityItemClosureQuery body type but returns
        // store lists grouped in a map instead.
        return Result.ofSuccess(activityClientApi.getActivityItemClosureDetail(query));
    }

    /**
     * 取得活动对应的门店范围
     */
    @Operation(summary = "活动结案-查询活动的门店范围")
    @PostMapping("/getActivityStoreList")
    public Result<Map<String, List<ActivityStoreVO>>> getActivityStoreList(@RequestBody ActivityItemClosureQuery query){
        return Result.ofSuccess(activityClientApi.getActivityStoreList(query));
    }

    /**
     * 根据条款编码查询条款拆分到月份的明细数据
     */
    @Operation(summary = "活动结案-查询活动明细按月拆分数据")
    @GetMapping("/getActivityItemMonthSplitList")
    public Result<List<ActivityItemMonthSplitVO>> getActivityItemMonthSplitList(@RequestParam("activityItemCode") String activityItemCode) {
        // A GET with the item code as a required query parameter, forwarded unchanged.
        return Result.ofSuccess(activityClientApi.getActivityItemMonthSplitList(activityItemCode));
    }

    /**
     * 活动结案审批通过回调
     */
    @Operation(summary = "活动结案-结案审批通过回调")
    @PostMapping("/activityClosureCallback/{type}")
    public Result<Boolean> activityClosureCallback(@RequestBody List<ActivityClosureDTO> list, @PathVariable("type") String type){
        // type comes from the URL path and is passed as a raw string along with the closure
        // records; the API decides what each type value means.
        return Result.ofSuccess(activityClientApi.activityClosureCallback(list,type));
    }

    /**
     * 活动最终结案状态保存，回滚
     */
    @Operation(summary = "活动最终结案状态保存，回滚")
    @PostMapping("/updateClosureStatus/{isFinal}")
    public Result<Boolean> updateClosureStatus(@PathVariable("isFinal") Boolean isFinal,@RequestBody List<String> activityItemCodes){
        // Spring converts the isFinal path segment to Boolean before it is forwarded with the item
        // codes from the body.
        return Result.ofSuccess(activityClientApi.updateClosureStatus(isFinal,activityItemCodes));
    }

    @Operation(summary = "月结设置info")
    @GetMapping("/financialPeriod/info")
    public Result<ActivityFinancialPeriodSettingVO> getFinancialPeriodInfo(){
        // Takes no input and returns the financial period setting as the API supplies it.
        return Result.ofSuccess(activityClientApi.getFinancialPeriodInfo());
    }

    /**
     * 核销占预算活动上下文
     * @param activityCodes 活动编码列表
     */
    @Operation(summary = "核销占预算活动上下文")
    @PostMapping("/paymentBudgetContext")
    public Result<List<PaymentBudgetActivityContextVO>> queryPaymentBudgetActivityContext(@RequestBody List<String> activityCodes) {
        // Takes a JSON array of activity codes as the body rather than as query parameters.
        return Result.ofSuccess(activityClientApi.queryPaymentBudgetActivityContext(activityCodes));
    }

    /**
     * 按活动明细编码查询已生效活动明细主数据
     * @param activityItemCodes 活动明细编码列表
     */
    @Operation(summary = "按活动明细编码查询已生效活动明细主数据")
    @PostMapping("/activityItemMasterDataByCodes")
    public Result<List<ActivityItemMasterDataVO>> queryActivityItemMasterDataByCodes(@RequestBody List<String> activityItemCodes) {
        // The body is a JSON array of item codes, forwarded without checks.
        return Result.ofSuccess(activityClientApi.queryActivityItemMasterDataByCodes(activityItemCodes));
    }

    /**
     * 核销占用方案预算
     * @param occupyList 占预算明细
     */
    @Operation(summary = "核销占用方案预算")
    @PostMapping("/occupyPaymentProjectBudget")
    public Result<Boolean> occupyPaymentProjectBudget(@RequestBody List<PaymentProjectBudgetOccupyDTO> occupyList) {
        // Write operation: the occupy records in the body go to the API unchanged, and its Boolean
        // result is wrapped as a success.
        return Result.ofSuccess(activityClientApi.occupyPaymentProjectBudget(occupyList));
    }

    @PostMapping(value = "/remindClosure")
    public Result<Boolean> remindClosure(){
        // No parameters; the API's Boolean result is returned as is.
        return Result.ofSuccess(activityClientApi.remindClosure());
    }
    /**
     * 查询是否存在重复活动
     */
    @Operation(summary = "查询是否存在重复活动")
    @PostMapping("/selectRepeatActivityInfoList")
    Result<List<ActivityRepeatedlyListVO>> selectRepeatActivityInfoList(@RequestParam(value = "vendorCode",required = false) String vendorCode,
                                                    @RequestParam(value = "accountGroupCode",required = false) String accountGroupCode,
                                                    @RequestParam(value = "soldToCode",required = false)String soldToCode,
                                                    @RequestParam(value = "activityStartDate",required = false) LocalDate activityStartDate,
                                                    @RequestParam(value = "activityEndDate",required = false) LocalDate activityEndDate,
                                                    @RequestParam(value = "calculationTypeCode",required = false)String calculationTypeCode,
                                                    @RequestParam(value = "expenseTypeCodes",required = false)List<String> expenseTypeCodes) {
        // All seven parameters are optional and are forwarded in declaration order; absent ones
        // arrive as null.
        return Result.ofSuccess(activityClientApi.selectRepeatActivityInfoList(vendorCode,accountGroupCode,soldToCode,activityStartDate,activityEndDate,calculationTypeCode,expenseTypeCodes));
    }


    @Operation(summary = "查询活动次数")
    @PostMapping("/selectActivityNumber")
    Result<List<String>> selectActivityNumber(@RequestParam("activityStartDate")LocalDate activityStartDate,
                                              @RequestParam("activityEndDate")LocalDate activityEndDate,
                                              @RequestParam("expenseTypeCode")String expenseTypeCode
    ) {
        // Unlike the duplicate search, all three parameters here are required, so Spring rejects a
        // request missing any of them before the API is called.
        return Result.ofSuccess(activityClientApi.selectActivityNumber(activityStartDate,activityEndDate,expenseTypeCode));
    }
    
    @Operation(summary = "查询可结案列表")
    @PostMapping("/queryNeedClosureActivityItemPage")
    public Result<PageResult<ActivityClosureItemDetailVO>> queryNeedClosureActivityItemPage(@RequestBody NeedClosureActivityItemQuery query){
        // Returns a PageResult built by the API from the query body.
        return Result.ofSuccess(activityClientApi.queryNeedClosureActivityItemPage(query));
    }

    @Operation(summary = "活动工作交接列表")
    @PostMapping("/workHandover/queryList")
    public Result<PageResult<WorkHandoverListVO>> activityWorkHandoverQueryList(@RequestBody WorkHandoverListQueryDTO workHandoverListQueryDTO) {
        // Lists handover items as a page; the handover itself is the separate /workHandover POST
        // below.
        return Result.ofSuccess(activityClientApi.activityWorkHandoverQueryList(workHandoverListQueryDTO));
    }

    @Operation(summary = "活动工作交接")
    @PostMapping("/workHandover")
    Result<Boolean> workHandover(@RequestBody WorkHandoverDTO workHandoverDTO) {
        // Forwards to activityWorkHandover; the mapping name and the API method name differ.
        return Result.ofSuccess(activityClientApi.activityWorkHandover(workHandoverDTO));
    }
}
