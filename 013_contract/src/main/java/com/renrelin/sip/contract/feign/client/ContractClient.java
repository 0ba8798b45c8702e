/*
 * Feign client for the service registered under the name "contract": each method maps to one HTTP
 * endpoint, with GET methods sending their arguments as request parameters and POST methods
 * sending the query or DTO as the request body. Every response comes back wrapped in Result, which
 * ContractClientApiFeignImpl unwraps for the six operations that ContractClientApi declares;
 * getContractSkuList, getContractSeriesList and getKaContractItemInfoList are not part of that
 * interface. The list of contract term ids travels as request parameters, so each id lengthens the
 * query string.
 */
package com.renrelin.sip.contract.feign.client;

import com.renrelin.sip.contract.dto.ContractTermsTsDto;
import com.renrelin.sip.contract.dto.query.KaContractItemInfoListQueryDTO;
import com.renrelin.sip.contract.dto.query.PaymentAnnualContractQuery;
import com.renrelin.sip.contract.vo.ContractTermsInfoListVO;
import com.renrelin.sip.contract.vo.PaymentAnnualContractDetailVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The proxy for this interface exists only because ContractFeignConfiguration names this package
 * in EnableFeignClients; moving the interface elsewhere would leave the contractClientApi bean
 * without a ContractClient to receive. The name given here selects the target service, while every
 * path, including the dataSupport report path, is written out in full on each mapping, so a change
 * to the service's routes must be mirrored here by hand.
 */
@FeignClient("contract")
public interface ContractClient {

    /**
     * 根据合同ID指向的合同条款对应的商品SKU统计一下，输出一个SKU list
     *
     * @param contractId 合同ID
     * @return
     */
    @GetMapping("/contract/client/getContractSkuList")
    Result<List<String>> getContractSkuList(@RequestParam("contractId") Long contractId);

    /**
     * 根据合同ID指向的合同条款对应的商品系列统计一下，输出一个系列list
     *
     * @param contractId 合同ID
     * @return
     */
    @GetMapping("/contract/client/getContractSeriesList")
    Result<List<String>> getContractSeriesList(@RequestParam("contractId") Long contractId);

    /**
     * 获取合同条款ts数据
     *
     * @param contractCode
     * @return
     */
    @GetMapping("/contract/client/getTermsTs")
    Result<List<ContractTermsTsDto>> getTermsTs(@RequestParam("contractCode") String contractCode);

    /**
     * 根据合同条款ID查询对应的费用信息，输出一个费用list
     *
     * @param contractTermIds
     * @return
     */
    @GetMapping("/contract/client/selectExpenseTypeByContractTermId")
    Result<List<CommonVO>> selectExpenseTypeByContractTermId(@RequestParam("contractTermIds") List<Long> contractTermIds);

    /**
     * @desc 表单二-信息采集费用信息列表
     * @param conditions
     * @return
     */
    @PostMapping("/contract/client/selectPageExpenseDetail")
    Result<PageResult<PaymentAnnualContractDetailVO>> selectPageExpenseDetail(@RequestBody PaymentAnnualContractQuery conditions);

    /**
     * 根据合同ID查询费用编码
     *
     * @param contractId
     * @return
     */
    @GetMapping("/contract/client/getExpenseCode")
    Result<List<String>> getExpenseCode(@RequestParam("contractId") Long contractId);

    /**
     * 合同工作交接列表查询
     *
     * @param query
     * @return
     */
    @PostMapping("/contract/client/workHandover/queryList")
    Result<PageResult<WorkHandoverListVO>> contractWorkHandoverQueryList(@RequestBody WorkHandoverListQueryDTO query);

    /**
     * 合同交接-档案同步以及交接人调整
     *
     * @param workHandoverDTO
     * @return
     */
    @PostMapping("/contract/client/workHandover")
    Result<Boolean> contractWorkHandover(@RequestBody WorkHandoverDTO workHandoverDTO);


    /**
     * 报表-年度合同全部条款信息列表
     *
     * @param query
     * @return
     */
    @Operation(summary = "报表-年度合同全部条款信息列表")
    @PostMapping(value = "/contract/dataSupport/KaContractItemInfoList")
    Result<PageResult<ContractTermsInfoListVO>> getKaContractItemInfoList(@RequestBody KaContractItemInfoListQueryDTO query);
}
