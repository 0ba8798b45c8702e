/*
 * Asks the datacenter service for the region fields of an address. The request carries no
 * parameters or body, so no address is passed in the call itself.
 */
package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.dataCenter.vo.SfaCityHierarchyVO;
import com.renrelin.sip.model.Result;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;

@FeignClient(name = "datacenter", contextId = "sfaCityHierarchyFeignClient")
public interface SfaCityHierarchyFeignClient {

    /**
     * 查询地址对应区域字段信息
     *
     * @return
     */
    @PostMapping("/client/cityHierarchy/byAddress")
    Result<SfaCityHierarchyVO> getCityHierarchyByAddress();
}
