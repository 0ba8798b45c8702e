/*
 * Feign client with one call. It posts company sync data, wrapped in the generic
 * MasterDataSyncBaseRequestDTO, to the "datacenter" service under /client/sapMasterDataHandlerSync
 * and reads back a MasterDataSyncBaseResultVO.
 */
package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.dataCenter.dto.MasterDataSyncBaseRequestDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapCompanyHandlerSyncDTO;
import com.renrelin.sip.dataCenter.vo.MasterDataSyncBaseResultVO;
import com.renrelin.sip.model.Result;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(value = "datacenter", contextId = "dcSapMasterDataHandlerSyncClient")
public interface DcSapMasterDataHandlerSyncClient {

    @PostMapping("/client/sapMasterDataHandlerSync/syncCompany")
    Result<MasterDataSyncBaseResultVO> syncCompany(@RequestBody MasterDataSyncBaseRequestDTO<DcSapCompanyHandlerSyncDTO> request);
}
