/*
 * Serves the rebate manual-confirmation endpoints under /rebateManualConfirm, each a one-line
 * delegation to ContractRebateManualConfirmService. They cover paging, two exports, a multipart
 * save, and data generation for one contract.
 */
package com.renrelin.sip.contract.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.contract.application.ContractRebateManualConfirmService;
import com.renrelin.sip.contract.dto.query.ContractRebateManualConfirmQueryDTO;
import com.renrelin.sip.contract.vo.ContractRebateManualConfirmInfoVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 返利 人工确认
 * </p>
 *
 */
@Slf4j
@Tag(name = "返利 人工确认")
@RestController
@RequestMapping("/rebateManualConfirm")
public class ContractRebateManualConfirmController extends MyBaseController<ContractRebateManualConfirmService> {

    /**
     * Receives all ContractRebateManualConfirmService beans keyed by bean name and passes them to
     * the base class, which getBaseService() reads.
     */
    public ContractRebateManualConfirmController(Map<String, ContractRebateManualConfirmService> serviceImplMap) {
        super(serviceImplMap);
    }

    /**
     * 分页查询活动列表
     */
    @Operation(summary = "分页查询活动列表")
    @PostMapping(value = "/pageList")
    public PageResult<ContractRebateManualConfirmInfoVO> pageList(@RequestBody ContractRebateManualConfirmQueryDTO query) {
        // Returns the service's PageResult as it is, without the Result wrapper that save uses.
        return getBaseService().pageList(query);
    }

    @Operation(summary = "模板下载导出")
    @PostMapping("/export")
    public void export(HttpServletResponse response) {
        // The no-argument export overload writes the template download to the response. exportALL
        // below calls the overload that also takes the query.
        getBaseService().export(response);
    }


    @Operation(summary = "模板 导出查询")
    @PostMapping("/exportALL")
    public void exportALL(@RequestBody ContractRebateManualConfirmQueryDTO query, HttpServletResponse response) {
        getBaseService().export(query, response);
    }

    @Operation(summary = "保存")
    @PostMapping(value = "/save", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public Result<Boolean> save(@RequestParam(value = "file") MultipartFile file,
                                @RequestParam(value = "attachmentFileIds", required = false) List<String> attachmentFileIds) {
        // attachmentFileIds is optional, so the service may receive null when that parameter is
        // absent, while the file part is required.
        return Result.ofSuccess(getBaseService().save(file, attachmentFileIds));
    }


    @Operation(summary = "生成人工确认数据")
    @PostMapping(value = "/generateData")
    public void generateData(@RequestParam Long contractId) {
        // contractId is a required request parameter rather than a path segment, and nothing is
        // returned in the response body.
        getBaseService().generateData(contractId);
    }
}
