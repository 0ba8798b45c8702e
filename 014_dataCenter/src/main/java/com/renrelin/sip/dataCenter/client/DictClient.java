/*
 * Reads dictionary items through Feign: a filtered list by query DTO, or lookups by one code,
 * several codes, or parent ids. Each call is a POST that passes tenantId as a query parameter.
 */
package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.dataCenter.dto.DictItemQueryDto;
import com.renrelin.sip.dataCenter.vo.DictItemMinVo;
import com.renrelin.sip.dataCenter.vo.DictItemVo;
import com.renrelin.sip.model.Result;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Dictionary client for the "sys" service. Other modules also have clients named "sys", so this
 * one carries its own contextId.
 */
@FeignClient(value = "sys", contextId = "dictClient")
public interface DictClient {

    /**
     * tenantId is marked required here, while the three lookups below mark it optional. The filter
     * criteria go in the JSON body.
     */
    @PostMapping("/api/dict/listDictItem" )
    Result<List<DictItemVo>> listDictItem(
            @RequestParam(name = "tenantId",required = true) Long tenantId,
            @RequestBody DictItemQueryDto dto);

    /**
     * onlyEnabledFlag is a primitive boolean, so a value is always sent and the defaultValue never
     * takes effect from this side.
     */
    @PostMapping("/api/dict/getByCode")
    Result<List<DictItemMinVo>> getByCode(@RequestParam(name = "tenantId", required = false) Long tenantId,
                                          @RequestParam(name = "onlyEnabledFlag", defaultValue = "true", required = false) boolean onlyEnabledFlag,
                                          @RequestParam(name = "code") String code);

    /**
     * Unlike getByCode, this call has no onlyEnabledFlag. The codes list is bound as a query
     * parameter, not as a body.
     */
    @PostMapping("/api/dict/getByCodes")
    Result<List<DictItemMinVo>> getByCodes(@RequestParam(name = "tenantId", required = false) Long tenantId,
                                           @RequestParam(name = "codes") List<String> codes);

    /**
     * The parent ids are Long values passed as a query parameter. Items come back as the fuller
     * DictItemVo, not the DictItemMinVo that the code lookups return.
     */
    @PostMapping("/api/dict/getByParentIds")
    Result<List<DictItemVo>> getByParentIds(@RequestParam(name = "tenantId", required = false) Long tenantId,
                                            @RequestParam("parentIds") List<Long> parentIds);
}
