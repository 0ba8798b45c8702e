/*
 * Reaches the datacenter store endpoints to read store-type metadata, look up stores by code, and
 * refresh the cached store-type and store-subtype lists. queryStoreByCodes posts its code list as
 * a JSON array body, so a long list does not make the URL longer.
 */
package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.model.Result;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Only storeTypeMetadata is a GET. Both refresh calls are POSTs with no body and return CommonVO
 * lists, the same type as storeTypeMetadata.
 */
@FeignClient(name = "datacenter", contextId = "storeClient")
public interface StoreClient {

    /**
     * 门店类型元数据
     *
     * @return
     */
    @Operation(summary = "门店类型元数据")
    @GetMapping("/client/store/metadata/storeType")
    Result<List<CommonVO>> storeTypeMetadata();

    /**
     * 通过门店Codes查询门店
     *
     * @return
     */
    @Operation(summary = "通过门店Codes查询门店")
    @PostMapping("/client/store/queryStoreByCodes")
    Result<List<StoreVO>> queryStoreByCodes(@RequestBody List<String> storeCodes);

    /**
     * 刷新门店类型缓存
     *
     * @return
     */
    @Operation(summary = "刷新门店类型缓存")
    @PostMapping("/client/store/metadata/storeType/refresh")
    Result<List<CommonVO>> refreshStoreTypeMetadataCache();

    /**
     * 刷新门店子类型缓存
     *
     * @return
     */
    @Operation(summary = "刷新门店子类型缓存")
    @PostMapping("/client/store/metadata/storeSubType/refresh")
    Result<List<CommonVO>> refreshStoreSubTypeMetadataCache();
}
