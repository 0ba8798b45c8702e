/*
 * Serves the contract and rebate closure workflow over HTTP under /closure. The endpoints cover
 * option lists for status, type and calculation method, paged queries and counts, exports,
 * selection, saving, amount calculation, rebate tracing and two comparison jobs. Each endpoint
 * forwards to the ContractClosureApiService obtained from getBaseService(). Paged, detail, save
 * and count results are wrapped in Result. The option lists, the calculation and the two
 * comparison triggers return raw bodies, and the exports write straight to the servlet response.
 */
package com.renrelin.sip.contract.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.closure.dto.ContractClosureAmountDto;
import com.renrelin.sip.closure.dto.ContractClosureCalcDto;
import com.renrelin.sip.closure.dto.ContractClosureDto;
import com.renrelin.sip.closure.dto.ContractSelectInfoDto;
import com.renrelin.sip.closure.dto.query.ContractClosureInfoQuery;
import com.renrelin.sip.closure.enums.ClosureTypeEnum;
import com.renrelin.sip.closure.enums.ContractClosureStatusEnum;
import com.renrelin.sip.closure.vo.ClosureInfototalVO;
import com.renrelin.sip.closure.vo.ContractClosureAmountVO;
import com.renrelin.sip.closure.vo.ContractClosureInfoVO;
import com.renrelin.sip.closure.vo.ContractClosureVO;
import com.renrelin.sip.contract.application.ContractClosureApiService;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "合同/返利结案相关")
@RestController
@RequestMapping(value = "/closure")
public class ContractClosureController extends MyBaseController<ContractClosureApiService> {
    /**
     * Spring fills this map with every ContractClosureApiService bean keyed by bean name. The map
     * goes to the base class, whose getBaseService() supplies the service each endpoint calls.
     */
    public ContractClosureController(Map<String, ContractClosureApiService> serviceImplMap) {
        super(serviceImplMap);
    }

    /**
     *  结案状态
     *
     */
    @Operation(summary = "结案状态")
    @PostMapping("/closureStatus")
    public List<CommonVO> conclusionStatus(){
        // Returned unwrapped, unlike the paged endpoints, so callers receive the bare list.
        return getBaseService().conclusionStatus();
    }

    /**
     *  合同结案类型
     *
     */
    @Operation(summary = "结案类型")
    @PostMapping("/closureType")
    public List<CommonVO> closureType(){
        return getBaseService().closureType();
    }

    /**
     * 下拉 合同结案类型
     */
    @Operation(summary = "结案类型 下拉")
    @PostMapping("/closureTypeList")
    public List<CommonVO> closureTypeList(){
        return getBaseService().closureTypeList();
    };

    /**
     *  计算类型
     *
     */
    @Operation(summary = "计算类型")
    @PostMapping("/calculationMethod")
    public List<CommonVO> calculationMethod(){
        return getBaseService().calculationMethod();
    }

    /**
     * 合同结案申请页 /分页查询
     */
    @Operation(summary = "结案申请页查询")
    @PostMapping("/contract/pageList")
    public Result<PageResult<ContractClosureInfoVO>> pageList(@RequestBody ContractClosureInfoQuery query){
        // The service result is turned into a PageResult by PageResult.restPage before it is
        // wrapped.
        return Result.ofSuccess(PageResult.restPage(getBaseService().pageList(query)));
    }

    /**
     * 合同结案申请页 导出
     */
    @Operation(summary = "合同结案申请页导出")
    @PostMapping("/contract/export")
    public void contractExport(@RequestBody ContractClosureInfoQuery query, HttpServletResponse response){
        // Returns nothing; the service writes the export body and headers directly to the
        // response.
        getBaseService().contractExport(query, response);
    }


    /**
     * 返利结案导出
     */
    @Operation(summary = "返利结案导出")
    @PostMapping("/rebate/export")
    public void rebateExport(@RequestBody ContractClosureInfoQuery query, HttpServletResponse response){
        // Takes the same query type as the contract export and differs only in the service method
        // it calls.
        getBaseService().rebateExport(query, response);
    }

    /**
     * 合同结案 新增所选数据
     */
    @Operation(summary = "合同结案 新增所选数据")
    @PostMapping("/contract/select/info")
    public Result<ContractClosureVO> contractSelectInfo(@RequestBody List<ContractSelectInfoDto> selectInfoList){
        return Result.ofSuccess(getBaseService().contractSelectInfo(selectInfoList));
    }

    /**
     * 查询详情
     */
    @Operation(summary = "查询详情")
    @PostMapping("/selectByClosureCode/{closureCode}")
    public Result<ContractClosureVO> selectByClosureCode(@PathVariable("closureCode") String closureCode){
        return Result.ofSuccess(getBaseService().selectByClosureCode(closureCode));
    }

    /**
     * 合同结案 新增数据
     */
    @Operation(summary = "新增结案数据")
    @PostMapping("/save")
    public Result<ContractClosureVO> save(@RequestBody ContractClosureDto closureDto){
        // A status equal to SUSPEND, ignoring case, only updates attachment files, whatever the
        // closure type. This check runs before the type check so a suspended record is never saved
        // again.
        if (StringUtils.equalsIgnoreCase(closureDto.getStatus(), ContractClosureStatusEnum.SUSPEND.getCode())){
            return Result.ofSuccess(getBaseService().updateAttachmentFile(closureDto));
        }
        // Only the KA_CONTRACT type takes the contract save path. For example, closureType
        // "ka_contract" matches the code "KA_CONTRACT" because the comparison ignores case.
        if (StringUtils.equalsIgnoreCase(closureDto.getClosureType(), ClosureTypeEnum.KA_CONTRACT.getCode()))
            return Result.ofSuccess(getBaseService().save(closureDto));
        // Every other closure type falls through to the rebate closure save.
        return Result.ofSuccess(getBaseService().saveRebateClosure(closureDto));
    }

    /**
     * 计算
     */
    @Operation(summary = "contract计算")
    @PostMapping("/contract/closureAmount/calculation")
    public List<ContractClosureAmountVO> closureAmountCalculation(@RequestBody List<ContractClosureAmountDto> closureAmountList){
        // An empty or null list returns an empty list without calling the service. Otherwise the
        // kacCode is taken from the first element only, and the whole list is calculated under
        // that one code.
        if (CollectionUtils.isNotEmpty(closureAmountList)){
            ContractClosureCalcDto closureCalcDto = new ContractClosureCalcDto();
            closureCalcDto.setKacCode(closureAmountList.get(0).getKacCode());
            closureCalcDto.setClosureAmountList(closureAmountList);
            return getBaseService().closureAmountCalculation(closureCalcDto);
        }
        return new ArrayList<>();
    }



    /**
     * 追溯计算
     */
    @Operation(summary = "追溯计算")
    @PostMapping("/rebate/rebateTracing")
    public void rebateTracing(@RequestParam(value = "kacCode", required = false) String kacCode,
                              @RequestParam(value = "traceBackToMonth") Integer traceBackToMonth,
                              @RequestParam(value = "yearMonth", required = false) Integer yearMonth){
        // Only traceBackToMonth is required; kacCode and yearMonth may arrive as null and are
        // passed on unchanged.
        getBaseService().rebateTracing(kacCode, traceBackToMonth, yearMonth);
    }

    /**
     * 结案条数统计
     */
    @Operation(summary = "结案条数统计")
    @PostMapping("/totalTs")
    public Result<ClosureInfototalVO> totalTs(@RequestBody ContractClosureInfoQuery query){
        // Counts closure records for the same query shape used by the paged list.
        return Result.ofSuccess(getBaseService().totalTs(query));
    }

    /**
     * 关联客户 对比
     */
    @Operation(summary = "关联客户 对比")
    @PostMapping("/diffRelatedCustomers")
    public String diffRelatedCustomers(){
        // The fixed text "处理中" is returned once the service call returns. The response carries no
        // result of the comparison.
        getBaseService().diffRelatedCustomers();
        return "处理中";
    }

    /**
     * 产品范围 对比
     */
    @Operation(summary = "产品范围对比")
    @PostMapping("/materialScope")
    public String materialScope(){
        // Like diffRelatedCustomers, this triggers the product scope comparison and returns only
        // the fixed "处理中" text.
        getBaseService().materialScope();
        return "处理中";
    }

    /**
     * 结案全选
     */
    @Operation(summary = "结案全选")
    @PostMapping("/listAccrualId")
    public Result<List<String>> listAccrualId(@RequestBody ContractClosureInfoQuery query){
        // Returns the accrual ids matching the query so the client can select every matching row
        // at once, not just the current page.
        return Result.ofSuccess(getBaseService().listAccrualId(query));
    }
}
