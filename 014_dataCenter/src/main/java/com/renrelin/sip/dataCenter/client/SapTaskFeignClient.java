package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.dataCenter.dto.sap.DcSapBudgetAnaylsisDimensionDTO;
import com.renrelin.sip.model.Result;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;

/**
 *
 * @description: 远程调用TaskClient
 */
@Component
@FeignClient(name = "task", contextId = "sapTask")
public interface SapTaskFeignClient {

    /**
     * 查询DC_SAP_BUDGET_ANAYLSIS_DIMENSION所有数据
     * @return
     */
    @GetMapping("/sapTask/getSapBudgetAnaylsisDimensionAll")
    Result<List<DcSapBudgetAnaylsisDimensionDTO>> getSapBudgetAnaylsisDimensionAll();
}
