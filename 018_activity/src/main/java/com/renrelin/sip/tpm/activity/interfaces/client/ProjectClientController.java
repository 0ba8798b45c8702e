/*
 * Exposes read endpoints under /client/project for other services: budget owner dimensions of a
 * project code, project info by code, and a count of project rows referencing given project theme
 * codes. Each method passes its request parameters unchanged to ActivityClientApi and wraps the
 * answer in a success Result.
 */
package com.renrelin.sip.tpm.activity.interfaces.client;

import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.dto.DimensionWithoutTimeDTO;
import com.renrelin.sip.tpm.activity.feign.api.ActivityClientApi;
import com.renrelin.sip.tpm.activity.vo.ProjectInfoVO;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 方案调用client层（其他服务经 Feign ActivityClient 调用）
 */
@RestController
@RequestMapping("/client/project")
public class ProjectClientController {

    /**
     * Single delegate for all three endpoints.
     */
    @Resource
    private ActivityClientApi activityClientApi;

    /**
     * Callers bind to this exact path, including its mixed case.
     */
    @GetMapping("/getBoByprojectCode")
    @Operation(summary = "通过方案code查询budget owner")
    public Result<List<DimensionWithoutTimeDTO>> getBoByprojectCode(@RequestParam("projectCode") String projectCode) {
        // Returns the budget dimensions without time for the given project code as a list.
        return Result.ofSuccess(activityClientApi.getBoByprojectCode(projectCode));
    }

    @GetMapping("/getProjectInfoByCode")
    @Operation(summary = "查询项目信息")
    public Result<ProjectInfoVO> getProjectInfoByCode(@RequestParam("projectCode") String projectCode) {
        return Result.ofSuccess(activityClientApi.getProjectInfoByCode(projectCode));
    }

    @GetMapping("/countProjectThemeProjectReferences")
    @Operation(summary = "统计项目主题在项目表中的引用数量")
    public Result<Integer> countProjectThemeProjectReferences(@RequestParam(value = "codes", required = false) List<String> codes) {
        return Result.ofSuccess(activityClientApi.countProjectThemeProjectReferences(codes));
    }
}
