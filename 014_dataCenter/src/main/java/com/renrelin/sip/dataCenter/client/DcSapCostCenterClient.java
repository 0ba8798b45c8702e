/*
 * Feign client for cost-center lookups on the "datacenter" service, under its own contextId. Each
 * of its three calls posts a JSON list under /dcSapCostCenter and gets a list of mapping VOs back
 * inside Result.
 */
package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.dataCenter.dto.sap.DcSapAccountingCostCenterQueryDTO;
import com.renrelin.sip.dataCenter.vo.DcSapAccountingCostCenterMappingVO;
import com.renrelin.sip.dataCenter.vo.DcSapCostCenterMappingVO;
import com.renrelin.sip.model.Result;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(value = "datacenter", contextId = "dcSapCostCenterClient")
public interface DcSapCostCenterClient {

    @PostMapping("/dcSapCostCenter/queryByHierarchyCodes")
    Result<List<DcSapCostCenterMappingVO>> queryByHierarchyCodes(@RequestBody List<String> hierarchyCode);

    @PostMapping("/dcSapCostCenter/queryByCostCenterCodes")
    Result<List<DcSapCostCenterMappingVO>> queryByCostCenterCodes(@RequestBody List<String> costCenterCode);

    /**
     * This takes a list of query DTOs, not plain codes, and returns accounting mapping VOs. That
     * is a different result type from the two code-based lookups above.
     */
    @PostMapping("/dcSapCostCenter/queryAccountingCostCenter")
    Result<List<DcSapAccountingCostCenterMappingVO>> queryAccountingCostCenter(@RequestBody List<DcSapAccountingCostCenterQueryDTO> queryDTOList);
}
