/*
 * Serves invoice records under /invoice: paged listing, batch save, delete, export and
 * single-record lookup. Each handler gets its InvoiceApiService through getBaseService() from
 * MyBaseController, which receives the bean map passed to the constructor, and forwards the
 * request to it. Only the batch save checks its input here, against the InvoiceInsertGroup
 * validation group, before saving.
 */
package com.renrelin.sip.tpm.payment.interfaces.web;

import com.renrelin.sip.annotation.SysLog;
import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.payment.application.InvoiceApiService;
import com.renrelin.sip.tpm.payment.dto.InvoiceInfoDTO;
import com.renrelin.sip.tpm.payment.dto.InvoiceInsertGroup;
import com.renrelin.sip.tpm.payment.dto.query.InvoiceInfoQuery;
import com.renrelin.sip.tpm.payment.vo.InvoiceInfoVO;
import com.renrelin.sip.validation.ValidationUtil;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @ClassName InvoiceController
 * @description: 发票信息
 */

@Slf4j
@Tag(name = "发票信息API")
@RestController
@RequestMapping("/invoice")
public class InvoiceController extends MyBaseController<InvoiceApiService> {


    /**
     * Spring fills this map with every InvoiceApiService bean keyed by bean name; the base class
     * keeps it for getBaseService().
     */
    public InvoiceController(Map<String, InvoiceApiService> serviceImplMap) {
        super(serviceImplMap);
    }

    @Operation(summary = "查询发票列表")
    @PostMapping(value = "/list")
    public Result<PageResult<InvoiceInfoVO>> pageList(@RequestBody InvoiceInfoQuery dto) {
        // restPage converts the service's page into the PageResult shape returned to callers.
        return Result.ofSuccess(PageResult.restPage(getBaseService().pageList(dto)));
    }

    @Operation(summary = "新增发票信息")
    @PostMapping(value = "/save")
    @SysLog(title = "新增发票信息")
    public Result<List<InvoiceInfoVO>> saveBatch(@RequestBody List<InvoiceInfoDTO> dto) {
        // Every item is validated before saveBatch is called, so the service is reached only after
        // the loop has visited all of them; an empty array skips validation and goes straight to
        // the save.
        dto.stream().forEach(item -> {
            ValidationUtil.validate(item, InvoiceInsertGroup.class);
        });
        return Result.ofSuccess(getBaseService().saveBatch(dto));
    }


    @Operation(summary = "删除发票信息")
    @PostMapping(value = "/delete")
    @SysLog(title = "删除发票信息")
    public Result<Boolean> delete(@RequestParam Long id) {
        // id is a required query parameter; a missing or non-numeric value is rejected before the
        // service runs.
        return Result.ofSuccess(getBaseService().delete(id));
    }

    /**
     * 导出
     */
    @Operation(summary = "发票列表-导出")
    @PostMapping(value = "/export")
    public void export(@RequestBody InvoiceInfoQuery dto, HttpServletResponse response) {
        // The service writes the exported file into response directly, which is why this handler
        // returns no Result.
        getBaseService().export(dto, response);
    }
    /**
     * 详情
     */
    @Operation(summary = "详情")
    @GetMapping(value = "/info/{id}")
    public Result<InvoiceInfoVO> info(@PathVariable("id") Long id) {
        // id comes from the path, e.g. GET /invoice/info/42 looks up record 42.
        return Result.ofSuccess(getBaseService().info(id));
    }
}
