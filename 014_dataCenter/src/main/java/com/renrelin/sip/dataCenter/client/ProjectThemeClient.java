/*
 * Exposes the project-theme hierarchy of the datacenter service: the whole tree, lookup by codes,
 * and parent or child lookups filtered by level. The level methods use the same paths, parameter
 * names and RecursiveQueryVO return as in the material series client.
 */
package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.dataCenter.vo.ProjectThemeVO;
import com.renrelin.sip.model.Result;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 项目主题服务远程调用接口
 */
@FeignClient(name = "datacenter", contextId = "projectThemeClient")
public interface ProjectThemeClient {

    /**
     * When codes is null it is left out of the query, so the server decides what an unfiltered
     * call returns.
     */
    @GetMapping("/client/projectTheme/getList")
    Result<List<ProjectThemeVO>> getList(@RequestParam(value = "codes",required = false) List<String> codes);

    /**
     * Takes one code but a list of levels under the singular key level. The child lookup below
     * uses the plural keys codes and levels.
     */
    @GetMapping("/client/projectTheme/getParentDataByCodeAndLevel")
    Result<List<ProjectThemeVO>> getParentDataByCodeAndLevel(@RequestParam(value = "code", required = false) String code,
                                                               @RequestParam(value = "level", required = false) List<Integer> level);

    /**
     * Both lists are optional and go out as repeated query keys.
     */
    @GetMapping("/client/projectTheme/getChildDataByCodeAndLevel")
    Result<List<ProjectThemeVO>> getChildDataByCodeAndLevel(@RequestParam(value = "codes", required = false) List<String> codes,
                                                              @RequestParam(value = "levels", required = false) List<Integer> levels);
    /**
     * Mapped as POST, but the arguments are query parameters, not a body. The return type is
     * RecursiveQueryVO rather than ProjectThemeVO.
     */
    @PostMapping("/client/projectTheme/getParentCodeByLevel")
    Result<List<RecursiveQueryVO>> getParentCodeByLevel(@RequestParam(value = "codes", required = false) List<String> codes,
                                                            @RequestParam(value = "levels", required = false) List<Integer> levels);

    /**
     * Takes no filter. The whole tree shape comes from the server.
     */
    @GetMapping("/client/projectTheme/tree")
    Result<List<ProjectThemeVO>> tree();
}
