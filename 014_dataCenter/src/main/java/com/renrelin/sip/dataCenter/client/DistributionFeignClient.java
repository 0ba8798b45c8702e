/*
 * Feign client on the "datacenter" service for distribution records. add posts one DistributionDTO
 * and gets a Boolean back; distribution posts a DisSfaUseQueryDTO and gets a list of CommonVO.
 */
package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.dataCenter.dto.DisSfaUseQueryDTO;
import com.renrelin.sip.dataCenter.dto.DistributionDTO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.model.Result;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(value = "datacenter", contextId = "distributionFeignClient")
public interface DistributionFeignClient {

    @PostMapping("/client/distribution/add")
    Result<Boolean> add (@RequestBody  DistributionDTO distributionDto);

    /**
     * The method name does not match its path: it calls /client/distribution/list.
     */
    @PostMapping("/client/distribution/list")
    Result<List<CommonVO>> distribution(@RequestBody DisSfaUseQueryDTO queryDto);

}
