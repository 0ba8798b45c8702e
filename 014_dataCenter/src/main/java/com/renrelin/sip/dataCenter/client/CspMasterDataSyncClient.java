package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.dataCenter.dto.MasterDataSyncBaseRequestDTO;
import com.renrelin.sip.dataCenter.dto.csp.CspCustomerMappingSyncDTO;
import com.renrelin.sip.dataCenter.dto.csp.CspCustomerStoreSyncDTO;
import com.renrelin.sip.dataCenter.dto.csp.CspCustomerSyncDTO;
import com.renrelin.sip.dataCenter.dto.csp.CspCustomerUserSyncDTO;
import com.renrelin.sip.dataCenter.dto.csp.CspStoreSyncDTO;
import com.renrelin.sip.dataCenter.dto.csp.CspSubCustomerSyncDTO;
import com.renrelin.sip.dataCenter.dto.csp.SyncTableLogDTO;
import com.renrelin.sip.dataCenter.vo.MasterDataSyncBaseResultVO;
import com.renrelin.sip.dataCenter.vo.csp.CspSyncBaseResultVO;
import com.renrelin.sip.model.Result;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * 客户系统-数据同步client
 */
@FeignClient(value = "datacenter", contextId = "cspMasterDataSyncClient")
public interface CspMasterDataSyncClient {

    /**
     * 门店同步
     */
    @PostMapping("/client/cspMasterDataSync/syncStore")
    Result<MasterDataSyncBaseResultVO> syncStore(@RequestBody MasterDataSyncBaseRequestDTO<CspStoreSyncDTO> dto);

    /**
     * 法人同步
     */
    @PostMapping("/client/cspMasterDataSync/syncCustomer")
    Result<MasterDataSyncBaseResultVO> syncCustomer(@RequestBody MasterDataSyncBaseRequestDTO<CspCustomerSyncDTO> dto);

    /**
     * 客户映射同步
     */
    @PostMapping("/client/cspMasterDataSync/syncCustomerMapping")
    Result<MasterDataSyncBaseResultVO> syncCustomerMapping(@RequestBody MasterDataSyncBaseRequestDTO<CspCustomerMappingSyncDTO> dto);

    /**
     * 法人门店同步
     */
    @PostMapping("/client/cspMasterDataSync/syncCustomerStore")
    Result<MasterDataSyncBaseResultVO> syncCustomerStore(@RequestBody MasterDataSyncBaseRequestDTO<CspCustomerStoreSyncDTO> dto);

    /**
     * 法人用户同步
     */
    @PostMapping("/client/cspMasterDataSync/syncCustomerUser")
    Result<MasterDataSyncBaseResultVO> syncCustomerUser(@RequestBody MasterDataSyncBaseRequestDTO<CspCustomerUserSyncDTO> dto);

    /**
     *	通过接口驱动客户系统-法人用户表全量同步完成并记录同步日志
     * @return Result
     */
    @PostMapping("/client/cspMasterDataSync/finishCustomerUserFullSync")
    Result<CspSyncBaseResultVO> finishCustomerUserFullSync(@RequestBody SyncTableLogDTO syncTableLog);

    /**
     *	通过接口驱动客户系统-客户映射表全量同步完成并记录同步日志
     * @return Result
     */
    @PostMapping("/client/cspMasterDataSync/finishCustomerMappingFullSync")
    Result<CspSyncBaseResultVO> finishCustomerMappingFullSync(@RequestBody SyncTableLogDTO syncTableLog);

    /**
     * 子客户同步
     */
    @PostMapping("/client/cspMasterDataSync/syncSubCustomer")
    Result<MasterDataSyncBaseResultVO> syncSubCustomer(@RequestBody MasterDataSyncBaseRequestDTO<CspSubCustomerSyncDTO> dto);


}
