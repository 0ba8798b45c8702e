/*
 * Feign client that pushes two SAP mapping data sets to the "datacenter" service. Each call wraps
 * its payload in MasterDataSyncBaseRequestDTO, typed for its own set, and both return
 * MasterDataSyncBaseResultVO, so callers can handle the results the same way.
 */
package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.dataCenter.dto.MasterDataSyncBaseRequestDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapBudgetOwnerCostCenterRelSyncDTO;
import com.renrelin.sip.dataCenter.dto.sap.DcSapManageDeptCostCenterMappingSyncDTO;
import com.renrelin.sip.dataCenter.vo.MasterDataSyncBaseResultVO;
import com.renrelin.sip.model.Result;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(value = "datacenter", contextId = "dcSapMasterDataSyncClient")
public interface DcSapMasterDataSyncClient {

    /**
     * The generic parameter fixes the payload type for each endpoint, so passing the other set's
     * DTO to this method will not compile.
     */
    @PostMapping("/client/sapMasterDataSync/syncBudgetOwnerCostCenterRel")
    Result<MasterDataSyncBaseResultVO> syncBudgetOwnerCostCenterRel(@RequestBody MasterDataSyncBaseRequestDTO<DcSapBudgetOwnerCostCenterRelSyncDTO> request);

    @PostMapping("/client/sapMasterDataSync/syncSapManageDeptCostCenterMapping")
    Result<MasterDataSyncBaseResultVO> syncSapManageDeptCostCenterMapping(@RequestBody MasterDataSyncBaseRequestDTO<DcSapManageDeptCostCenterMappingSyncDTO> request);
}
