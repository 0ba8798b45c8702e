/*
 * Calls the datacenter sub-customer endpoints in two ways. One refreshes the cached chain-customer
 * type metadata and returns a CommonVO list. The other posts SAP codes as a JSON array and gets
 * expense-detail chain records.
 */
package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.SubCustomerExpenseDetailVO;
import com.renrelin.sip.model.Result;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Both paths sit under /subCustomer with no /client prefix, and Feign appends them as written to
 * the datacenter service address.
 */
@FeignClient(name = "datacenter", contextId = "subCustomerClient")
public interface SubCustomerClient {
    /**
     * 刷新分销商连锁客户类型缓存
     *
     * @return
     */
    @Operation(summary = "刷新分销商连锁客户类型缓存")
    @PostMapping("/subCustomer/metadata/subSoldToType/refresh")
    Result<List<CommonVO>> refreshSubCustomerTypeMetadataCache();

    /**
     * 根据连锁编码批量查询费用详情连锁信息
     *
     * @param sapCodes
     * @return
     */
    @Operation(summary = "根据连锁编码批量查询费用详情连锁信息")
    @PostMapping("/subCustomer/queryExpenseDetailSubCustomerBySapCodes")
    Result<List<SubCustomerExpenseDetailVO>> queryExpenseDetailSubCustomerBySapCodes(@RequestBody List<String> sapCodes);
}
