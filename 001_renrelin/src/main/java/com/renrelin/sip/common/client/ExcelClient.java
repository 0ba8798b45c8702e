package com.renrelin.sip.common.client;

import com.renrelin.excel.data.HeaderObj;
import com.renrelin.excel.data.WorkBookData;
import com.renrelin.sip.common.vo.ExcelTemplateVO;
import com.renrelin.sip.model.Result;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * sys服务Excel相关 feign client接口
 *
 */
@FeignClient(name = "sys", contextId = "excelClient")
public interface ExcelClient {
    /**
     * 获取excel模板信息
     *
     * @param templateCode
     * @return
     */
    @Operation(summary = "获取excel模板信息")
    @PostMapping("/client/excel/selectExcelTemplate")
    Result<WorkBookData> selectExcelTemplate(@RequestParam("templateCode") String templateCode);

    /**
     * 获取excel表头
     *
     * @param templateSheetName
     * @return
     */
    @Operation(summary = "获取excel表头")
    @PostMapping("/client/excel/selectExcelHeader")
    Result<List<HeaderObj>> selectExcelHeader(@RequestParam("templateSheetName") String templateSheetName);

    /**
     * 更新excel模板信息
     *
     * @param templateCode
     * @param templateUrl
     * @param fileName
     * @return
     */
    @Operation(summary = "更新excel模板信息")
    @GetMapping("/client/excel/updateExcelTemplate")
    Result<WorkBookData> updateExcelTemplate(@RequestParam("templateCode") String templateCode, @RequestParam("templateUrl") String templateUrl, @RequestParam("fileName") String fileName);

    /**
     * 获取所有excel模板列表
     *
     * @return
     */
    @Operation(summary = "获取所有excel模板列表")
    @GetMapping("/client/excel/listExcelTemplates")
    Result<List<ExcelTemplateVO>> listExcelTemplates();

    /**
     * 批量更新excel模板信息
     *
     * @param templates
     * @return
     */
    @Operation(summary = "批量更新excel模板信息")
    @PostMapping("/client/excel/batchUpdateExcelTemplate")
    Result<Boolean> batchUpdateExcelTemplate(@RequestBody List<ExcelTemplateVO> templates);
}
