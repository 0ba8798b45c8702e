/*
 * Feign proxy that fetches a page of dealer conditional rebate detail rows from the contract
 * service, posting the query object as the JSON body.
 */
package com.renrelin.sip.closure.feign;

import com.renrelin.sip.closure.dto.query.ContractClosureInfoQuery;
import com.renrelin.sip.closure.vo.ContractClosureInfoVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Targets the contract service, not closure, even though the path it calls sits under
 * /closure/contract.
 */
@FeignClient(value = "contract", contextId = "contractRebateClient")
public interface ContractRebateClient {
    @PostMapping("/closure/contract/pageList")
    @Operation(summary = "查询经销商条件返利明细数据")
    Result<PageResult<ContractClosureInfoVO>> pageList(@RequestBody ContractClosureInfoQuery query);
}
