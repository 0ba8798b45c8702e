package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.dataCenter.dto.MasterDataSyncBaseRequestDTO;
import com.renrelin.sip.dataCenter.dto.fone.FoneBudgetDeptSyncDTO;
import com.renrelin.sip.dataCenter.vo.MasterDataSyncBaseResultVO;
import com.renrelin.sip.model.Result;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * mdm同步主数据接口客户端
 */
@FeignClient(value = "datacenter", contextId = "foneMasterDataSyncClient")
public interface FoneMasterDataSyncClient {

    /**
     * 部门同步
     * @param masterDataSyncBaseRequestDTO
     * @return
     */
    @PostMapping(value = "/client/foneMasterDataSync/syncBudgetOwner")
    Result<MasterDataSyncBaseResultVO> syncBudgetOwner(@RequestBody MasterDataSyncBaseRequestDTO<FoneBudgetDeptSyncDTO> masterDataSyncBaseRequestDTO);

}
