/*
 * Feign client that calls the datacenter service for free-goods data: a paged query driven by a
 * JSON filter body, and a parameterless list of material types.
 */
package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.dataCenter.dto.FreeGoodsQueryDTO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.FreeGoodsVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Two independent remote calls. metadata posts FreeGoodsQueryDTO as the request body and gets back
 * one page wrapped in PageResult. materialTypeList is a GET with no parameters that returns a
 * CommonVO list.
 */
@FeignClient(value = "datacenter", contextId = "freeGoodsClient")
public interface FreeGoodsClient {

    /**
     * 数据源
     */
    @PostMapping(value = "/client/freeGoods/metadata")
    @Operation(summary  = "数据源")
    Result<PageResult<FreeGoodsVO>> metadata(@RequestBody FreeGoodsQueryDTO freeGoodsQueryDTO);

    /**
     * 获得全部物料类型
     * @return
     */
    @GetMapping(value = "/client/freeGoods/materialTypeList")
    @Operation(summary  = "数据源")
    Result<List<CommonVO>> materialTypeList();
}
