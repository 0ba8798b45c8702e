/*
 * Serves the contract module's lookup and reference-data endpoints under /contract/dataSupport.
 * Each handler takes its query parameters or JSON body and hands them to the
 * ContractDataSupportService returned by the inherited getBaseService(), changing nothing except
 * that functionCode is wrapped in a list. Whatever the service returns is wrapped in
 * Result.ofSuccess. Handlers keep no state of their own; the only shared piece is the service map
 * handed to the base class at construction, and service exceptions are not caught here.
 */
package com.renrelin.sip.contract.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.contract.application.ContractDataSupportService;
import com.renrelin.sip.contract.dto.ContractDcPaymentDto;
import com.renrelin.sip.contract.dto.query.ContractMaterialQueryDTO;
import com.renrelin.sip.contract.dto.query.ContractSeriesQueryDTO;
import com.renrelin.sip.contract.dto.query.KaContractItemInfoListQueryDTO;
import com.renrelin.sip.contract.vo.ContractInfoListVO;
import com.renrelin.sip.contract.vo.ContractTermsInfoListVO;
import com.renrelin.sip.contract.vo.DataSupportVO;
import com.renrelin.sip.contract.vo.RebateIndicatorsAndModelVO;
import com.renrelin.sip.dataCenter.dto.DcPaymentDto;
import com.renrelin.sip.dataCenter.dto.MaterialSeriesScopeDTO;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "合同请求数据支持")
@RestController
@RequestMapping("/contract/dataSupport")
@Slf4j
public class ContractDataSupportController extends MyBaseController<ContractDataSupportService> {



    /**
     * Spring fills this map with every ContractDataSupportService bean, keyed by bean name;
     * choosing which one getBaseService() returns is left to MyBaseController.
     */
    public ContractDataSupportController(Map<String, ContractDataSupportService> serviceImplMap) {
        super(serviceImplMap);
    }

    /**
     * 获取合同状态
     */
    @Operation(summary = "获取合同状态数据")
    @GetMapping("/getContractStatus")
    public Result<List<DataSupportVO>> getActivityStatus(){
        // Clients reach this through the mapped path /getContractStatus, not the method name;
        // there are no inputs and the service list is returned as is.
        return Result.ofSuccess(getBaseService().getContractStatus());
    }

    /**
     * 获取客户组数据
     */
    @Operation(summary = "获取客户组数据")
    @GetMapping("/getAccountGroupData")
    public Result<Set<DataSupportVO>> getAccountGroupData(@RequestParam(value = "customerGroupName", required = false) String customerGroupName
            , @RequestParam(value = "functionCode", required = false) String functionCode){
        // Arrays.asList on a missing functionCode gives a one-element list holding null, not an
        // empty list, so the service must cope with a null entry; customerGroupName may also be
        // null.
        return Result.ofSuccess(getBaseService().getAccountGroupData(customerGroupName,Arrays.asList(functionCode)));
    }

    @Operation(summary = "获取售达方数据")
    @GetMapping("/getSoldTo")
    public Result<Set<DataSupportVO>> getSoldTo(@RequestParam(value = "accountGroupCode", required = false) String accountGroupCode
            , @RequestParam(value = "soldToName", required = false) String soldToName
            , @RequestParam(value = "functionCode", required = false) String functionCode,
                                          @RequestParam(value = "soldToCodeList", required = false) List<String> soldToCodeList){
        // Every filter is optional, and absent ones arrive at the service as null, except
        // functionCode, which becomes a one-element list as in getAccountGroupData; soldToCodeList
        // binds repeated or comma-separated soldToCodeList values.
        return Result.ofSuccess(getBaseService().getSoldTo(accountGroupCode,soldToName,Arrays.asList(functionCode),soldToCodeList));
    }


    @Operation(summary = " 查询产品列表")
    @PostMapping("/queryMaterialList")
    public Result<PageResult<MaterialVO>> queryMaterialList(@RequestBody ContractMaterialQueryDTO dto){
        // The body is required by @RequestBody's default, so a request without one is rejected
        // before reaching the service; paging and filtering are done entirely by the service into
        // the PageResult.
        return Result.ofSuccess(getBaseService().queryMaterialList(dto));
    }

    @Operation(summary = " 查询产品列表 树状")
    @GetMapping("/queryMaterialTree")
    public Result<List<MaterialSeriesVO>> queryMaterialTree(@RequestParam(value = "contractId", required = false) Long contractId){
        // contractId is optional and passed as null when omitted; a non-numeric value fails Long
        // conversion and never reaches the service.
        return Result.ofSuccess(getBaseService().queryMaterialTree(contractId));
    }

    @Operation(summary = " 查询产品列表 树状")
    @GetMapping("/queryTagByTagType")
    public Result<List<TagVO>> queryTagByTagType(@RequestParam(value = "tagType", required = false) String tagType){
        // Despite its summary text, this endpoint returns tags, not a product tree; tagType is
        // forwarded unchanged and may be null.
        return Result.ofSuccess(getBaseService().queryTagByTagType(tagType));
    }

    @Operation(summary = " 查询产品系列列表")
    @PostMapping("/querySeriesList")
    public Result<List<CommonVO>> querySeriesList(@RequestBody ContractSeriesQueryDTO dto){
        // Filtering by ContractSeriesQueryDTO is left to the service, which returns flat CommonVO
        // entries rather than a tree.
        return Result.ofSuccess(getBaseService().querySeriesList(dto));
    }

    /**
     * 获取费用明细数据
     */
    @Operation(summary = "获取费用明细数据")
    @GetMapping("/getExpenseTypeList")
    public Result<List<ExpenseVO>> getExpenseTypeList(@RequestParam(value = "parentCode", required = false) String parentCode,
                                                      @RequestParam(value = "activityType", required = false) String activityType){
        // Both filters are optional and go to the service's getExpenseList as given, null when
        // absent.
        return Result.ofSuccess(getBaseService().getExpenseList(parentCode, activityType));
    }

    @Operation(summary = "获取invoice数据")
    @GetMapping("/getContractInvoice")
    public Result<List<DataSupportVO>> getContractInvoice(){
        // Parameterless lookup; like the other no-argument getters down to getAccrualType, it
        // returns the service's list with no filtering here.
        return Result.ofSuccess(getBaseService().getContractInvoice());
    }

    /**
     * 获取扣款频率数据
     */
    @Operation(summary = "获取扣款频率数据")
    @GetMapping("/getFrequency")
    public Result<List<DataSupportVO>> getFrequency(){
        // No request inputs, so every caller receives the same list from the service.
        return Result.ofSuccess(getBaseService().getFrequency());
    }

    /**
     * 获取fix/%数据
     */
    @Operation(summary = "获取fix/%数据")
    @GetMapping("/getContractFixed")
    public Result<List<DataSupportVO>> getContractFixed(){
        return Result.ofSuccess(getBaseService().getContractFixed());
    }

    /**
     * 获取发票类型数据
     */
    @Operation(summary = "获取发票类型数据")
    @GetMapping("/getInvoiceType")
    public Result<List<DataSupportVO>> getInvoiceType(){
        return Result.ofSuccess(getBaseService().getInvoiceType());
    }

    /**
     * 获取付款方式数据
     */
    @Operation(summary = "获取付款方式数据")
    @GetMapping("/getPayMethodType")
    public Result<List<DataSupportVO>> getPayMethodType(){
        return Result.ofSuccess(getBaseService().getPayMethodType());
    }

    /**
     * 获取计提类型
     */
    @Operation(summary = "获取计提类型")
    @GetMapping("/getAccrualType")
    public Result<List<DataSupportVO>> getAccrualType(){
        return Result.ofSuccess(getBaseService().getAccrualType());
    }

    /**
     * 根据客户组查询合同信息
     */
    @Operation(summary = "根据客户组查询合同信息")
    @GetMapping("/getKacCode")
    public Result<List<ContractInfoListVO>> getKacCode(@RequestParam(value = "accountGroupCode", required = false) String accountGroupCode, @RequestParam(value = "kacName", required = false) String kacName){
        // Both parameters are optional; with neither given the service receives two nulls and
        // decides what an unfiltered lookup returns.
        return Result.ofSuccess(getBaseService().getKacCode(accountGroupCode, kacName));
    }




    /**
     * 查询产品标签范围
     */
    @PostMapping("/selectMaterialTagScope")
    @Operation(summary = "查询产品标签范围")
    public Result<MaterialTagScopeVO> getMaterialTagScope(@RequestBody MaterialTagScopeDTO scopeDTO){
        // The whole MaterialTagScopeDTO body goes to the service, which builds a single scope
        // object rather than a list.
        return Result.ofSuccess(getBaseService().selectMaterialTagScope(scopeDTO));
    }

    /**
     * 查询产品范围Tab
     */
    @PostMapping("/selectMaterialScopeTab")
    @Operation(summary = "查询产品范围Tab")
    public Result<List<CommonVO>> getMaterialScopeTab() {
        // Mapped as POST though it reads no body or parameters; callers must use POST or the
        // mapping does not match.
        return Result.ofSuccess(getBaseService().selectMaterialScopeTab());
    }

    /**
     * 根据入参查询产品系列范围-web端
     */
    @PostMapping("/selectMaterialScopeData")
    @Operation(summary = "根据入参查询产品系列范围-web端")
    public Result<List<MaterialSeriesScopeVO>> getMaterialScopeData(@RequestBody MaterialSeriesScopeDTO scopeDTO) {
        // The web-side series scope query forwards the DTO untouched; any validation of its fields
        // happens in the service.
        return Result.ofSuccess(getBaseService().selectMaterialScopeData(scopeDTO));
    }

    /**
     * 根据标签查询sku
     */
    @PostMapping("/selectMaterialDataByTag")
    @Operation(summary = "根据标签查询sku")
    public Result<List<MaterialVO>> selectMaterialDataByTag(@RequestParam(value = "tagNameList",required = true) List<String> tagNameList,
                                                            @RequestParam(value = "tagType",required = false) String tagType) {
        // tagNameList is required, so Spring rejects a request without it with a missing-parameter
        // error; tagType stays optional and may reach the service as null.
        return Result.ofSuccess(getBaseService().selectMaterialDataByTag(tagNameList,tagType));
    }



    /**
     * 获取支付设置数据
     */
    @Operation(summary = "获取支付设置数据")
    @PostMapping("/getPaymentQuery")
    public Result<List<DcPaymentDto>> getPaymentQuery(@RequestBody ContractDcPaymentDto dto){
        // The request uses the contract module's ContractDcPaymentDto while the response list uses
        // the data-center DcPaymentDto; converting between them is the service's job.
        return Result.ofSuccess(getBaseService().getPaymentQuery(dto));
    }

    /**
     * 获取条件返利人工确认模型
     */
    @Operation(summary = "获取条件返利人工确认模型")
    @GetMapping("/getRebateManualConfirmModel")
    public Result<List<CommonVO>> getRebateManualConfirmModel(){
        // Returns the manual-confirmation models as CommonVO entries, unfiltered.
        return Result.ofSuccess(getBaseService().getRebateManualConfirmModel());
    }

    /**
     * 获取指标类型
     */
    @Operation(summary = "获取指标类型")
    @GetMapping("/getRebateIndicatorsType")
    public Result<List<CommonVO>> getRebateIndicatorsType(){
        // Indicator types come back as CommonVO entries with no parameters to narrow them.
        return Result.ofSuccess(getBaseService().getRebateIndicatorsType());
    }

    /**
     * 获取指标数据源
     */
    @Operation(summary = "指标数据源")
    @GetMapping("/getRebateIndicatorsData")
    public Result<List<CommonVO>> getRebateIndicatorsData(){
        // Lists indicator data sources; like the two getters above it takes no input.
        return Result.ofSuccess(getBaseService().getRebateIndicatorsData());
    }

    /**
     * 获取指标和人工确认模型数据源
     */
    @Operation(summary = "指标和人工确认模型数据源")
    @GetMapping("/getRebateIndicatorsAndRebateModelData")
    public Result<List<RebateIndicatorsAndModelVO>> getRebateIndicatorsAndRebateModelData(@RequestParam(value = "businessZoneId", required = false) String businessZoneId, @RequestParam(value = "expenseTypeCode") String expenseTypeCode){
        // expenseTypeCode has no required flag, so it defaults to required and an omitted value is
        // rejected; businessZoneId is optional and may be null.
        return Result.ofSuccess(getBaseService().getRebateIndicatorsAndRebateModelData(businessZoneId, expenseTypeCode));
    }


    @Operation(summary = "报表-年度合同全部条款信息列表")
    @PostMapping("/KaContractItemInfoList")
    public Result<PageResult<ContractTermsInfoListVO>> getKaContractItemInfoList(@RequestBody KaContractItemInfoListQueryDTO dto){
        // Annual report listing all contract terms; the DTO carries filter and paging data and the
        // service returns one page.
        return Result.ofSuccess(getBaseService().getKaContractItemInfoList(dto));
    }

}
