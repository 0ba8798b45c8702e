/*
 * Feign client that fetches import and export configuration entries from the datacenter service by
 * business code and configuration type.
 */
package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.dataCenter.vo.ImportExportConfigVO;
import com.renrelin.sip.model.Result;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Both parameters are required and travel in the query string of a POST with no body. The reply is
 * a list of ImportExportConfigVO, so one business code and type pair can match several
 * configurations.
 */
@FeignClient(value = "datacenter", contextId = "importExportConfigClient")
public interface  ImportExportConfigClient {

    /**
     * 查询导入导出配置
     *
     * @param businessCode 业务代码
     * @param configType   导入导出配置类型
     * @return Result
     */
    @PostMapping(value =  "/client/importExport/getImportExportConfigs")
    Result<List<ImportExportConfigVO>> getImportExportConfigs(@RequestParam(value = "businessCode") String businessCode,
                                                 @RequestParam(value = "configType") Integer configType);
}
