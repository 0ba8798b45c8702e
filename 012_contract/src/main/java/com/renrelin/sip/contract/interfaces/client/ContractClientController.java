/*
 * Exposes ContractClientApi over HTTP under /contract/client. Each endpoint passes its request
 * parameter or body unchanged to the injected API and wraps whatever it returns in
 * Result.ofSuccess. The endpoints cover product series, expense types and expense names for
 * contracts, paged pending-write-off detail rows, and listing and performing work handover. A
 * failure can only reach the caller as an exception thrown by the API, because nothing here
 * catches errors or builds a failure Result.
 */
package com.renrelin.sip.contract.interfaces.client;

import com.renrelin.sip.contract.dto.ContractTermsTsDto;
import com.renrelin.sip.contract.dto.query.PaymentAnnualContractQuery;
import com.renrelin.sip.contract.feign.api.ContractClientApi;
import com.renrelin.sip.contract.vo.PaymentAnnualContractDetailVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.Resource;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 合同服务feignclient
 */
@Tag(name = "合同相关")
@RestController
@Slf4j
@RequestMapping("/contract/client")
public class ContractClientController {
    @Resource
    private ContractClientApi contractClientApi;

    /**
     * 根据合同编号查询合同选择的产品系列
     *
     * @param contractCode 合同编号
     * @return 产品系列信息
     */
    @Operation(summary = "查询合同选择的产品系列")
    @GetMapping(value = "/getTermsTs")
    public Result<List<ContractTermsTsDto>> getTermsTs(@RequestParam("contractCode") String contractCode){
        // The contract code is required; a request without it is rejected by Spring before this
        // method runs.
        return Result.ofSuccess(contractClientApi.getTermsTs(contractCode));
    }

    /**
     * 根据合同条款ID查询费用类型
     */
    @Operation(summary = "查询待核销合同新增数据源-费用归属")
    @GetMapping(value = "/selectExpenseTypeByContractTermId")
    public Result<List<CommonVO>> selectExpenseTypeByContractTermId(@RequestParam("contractTermIds") List<Long> contractTermIds){
        // The ids bind from repeated contractTermIds parameters or from one comma-separated value
        // such as contractTermIds=1,2.
        return Result.ofSuccess(contractClientApi.selectExpenseTypeByContractTermId(contractTermIds));
    }

    /**
     * 待核销合同数据源-新增页
     */
    @Operation(summary = "分页查询待核销合同新增列表")
    @PostMapping(value = "/selectPageExpenseDetail")
    public Result<PageResult<PaymentAnnualContractDetailVO>> selectPageExpenseDetail(@RequestBody PaymentAnnualContractQuery dto){
        // The query body is passed through as-is, so paging and filter handling happen inside the
        // API.
        return Result.ofSuccess(contractClientApi.selectPageExpenseDetail(dto));
    }

    /**
     * 加载合同选择的费用名称
     */
    @Operation(summary = "查询合同选择的费用名称")
    @GetMapping(value = "/getExpenseCode")
    public Result<List<String>> getExpenseCode(@RequestParam("contractId") Long contractId){
        // The contract is identified here by its numeric id, not by the contract code used in
        // getTermsTs.
        return Result.ofSuccess(contractClientApi.getExpenseCode(contractId));
    }

    /**
     * 查询合同列表工作交接记录
     */
    @PostMapping("/workHandover/queryList")
    Result<PageResult<WorkHandoverListVO>> contractWorkHandoverQueryList(@RequestBody WorkHandoverListQueryDTO workHandoverListQueryDTO) {
        // Lists the contract handover records for the query in the body; the page comes back
        // inside the success wrapper.
        return Result.ofSuccess(contractClientApi.contractWorkHandoverQueryList(workHandoverListQueryDTO));
    }

    /**
     * 合同交接
     */
    @PostMapping("/workHandover")
    Result<Boolean> contractWorkHandover(@RequestBody WorkHandoverDTO workHandoverDTO) {
        // The Boolean from the API is returned inside a success Result even when it is false, so
        // callers must check the value itself.
        return Result.ofSuccess(contractClientApi.contractWorkHandover(workHandoverDTO));
    }
}
