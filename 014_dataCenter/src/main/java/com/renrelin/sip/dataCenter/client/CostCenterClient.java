/*
 * Declares a Feign client that fetches CostCenterVO lists from the "datacenter" service. One call
 * fetches the full list and one filters by sold-to codes.
 */
package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.dataCenter.vo.CostCenterVO;
import com.renrelin.sip.model.Result;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The contextId separates this bean from other clients that share the "datacenter" name.
 */
@FeignClient(value = "datacenter", contextId = "costCenterClient")
public interface CostCenterClient{

    /**
     * It has no parameters, so the POST carries no body or query string.
     */
    @PostMapping(value = "/client/costCenter/selectList")
    @Operation(summary = "数据源")
    Result<List<CostCenterVO>> selectList();

    /**
     * soldToCodeList is passed as a query parameter marked not required.
     */
    @PostMapping(value = "/client/costCenter/selectListBySoldToCode")
    @Operation(summary = "根绝soldToCode查询成本中心")
    Result<List<CostCenterVO>> selectListBySoldToCode(@RequestParam(value = "soldToCodeList", required = false) List<String> soldToCodeList);
}
