/*
 * Declares a Spring Cloud OpenFeign client for the service registered as "datacenter", with two
 * POST calls for hot-selling variety data. Each call sends its argument as the JSON request body
 * and gets its payload back wrapped in Result.
 */
package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.dataCenter.dto.DcBomBurstVarietyQueryDTO;
import com.renrelin.sip.dataCenter.vo.DcBomBurstVarietyVO;
import com.renrelin.sip.model.Result;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * contextId keeps this client bean separate from the other Feign clients in this package that
 * target the same "datacenter" service name.
 */
@FeignClient(value = "datacenter", contextId = "bomBurstVarietyClient")
public interface BomBurstVarietyClient {
    /**
     * The whole brand-code list goes in one request; the returned list is the subset the summary
     * calls valid.
     */
    @Operation(summary = "批量校验品牌编码是否存在有效的爆品品种")
    @PostMapping(value = "/dcBomBurstVariety/validBrandCodes")
    Result<List<String>> getValidBrandCodes(@RequestBody List<String> brandCodeList);

    /**
     * Not paged, so every matching row comes back in one response.
     */
    @Operation(summary = "不分页查询爆品品种")
    @PostMapping(value = "/dcBomBurstVariety/list")
    Result<List<DcBomBurstVarietyVO>> list(@RequestBody DcBomBurstVarietyQueryDTO dto);
}
