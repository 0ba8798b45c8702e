package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.dataCenter.dto.DcMapDto;
import com.renrelin.sip.model.Result;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * @description: 查询部门或其它地图维度客户端
 */

@FeignClient(value = "datacenter", contextId = "dcMapClient")
public interface DcMapClient {

    /**
     * 根据code查询map code
     *
     */
    @GetMapping("/client/dcmap/findMapCodeByCode")
    Result<DcMapDto> findMapCodeByCode(@RequestParam("mapCode") String code);

    /**
     * 根据code查询map code
     */
    @Operation(summary = "根据code查询map code")
    @GetMapping("/client/dcmap/findMapCodeByParentCode")
    Result<List<DcMapDto>> findMapCodeByParentCode(@RequestParam("mapCode") String code);

    /**
     * 根据codes批量查询map code
     *
     */
    @Operation(summary = "根据codes批量查询map code")
    @GetMapping("/client/dcmap/findMapCodeByCodes")
    Result<List<DcMapDto>> findMapCodeByCodes(@RequestParam("mapCodes") List<String> codes);


    /**
     * 根据层级查询map code，支持名称模糊搜索
     */
    @Operation(summary = "根据层级查询map code，支持名称模糊搜索")
    @GetMapping("/client/dcmap/findMapCodeByLevel")
    Result<List<DcMapDto>> findMapCodeByLevel(@RequestParam(value = "level",required = false)Integer level,
                                              @RequestParam(value = "name",required = false)String name,
                                              @RequestParam(value = "parentCode",required = false)String parentCode);

}
