/*
 * Feign client that resolves master-data names in bulk through the datacenter service.
 */
package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.dataCenter.dto.MasterDataNameBatchQueryDTO;
import com.renrelin.sip.dataCenter.vo.MasterDataNameBatchVO;
import com.renrelin.sip.model.Result;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Holds a single method; its contextId separates this Feign bean from the other clients that name
 * the same datacenter service.
 */
@FeignClient(value = "datacenter", contextId = "masterDataNameClient")
public interface MasterDataNameClient {

    /**
     * Sends one JSON body describing the whole batch and receives one aggregated
     * MasterDataNameBatchVO, so a single round trip covers every requested name.
     */
    @PostMapping(value = "/client/masterData/name/batch")
    Result<MasterDataNameBatchVO> batchQueryNames(@RequestBody @Validated MasterDataNameBatchQueryDTO masterDataNameBatchQueryDTO);
}
