/*
 * Handles invoice recognition under /invoice/recognition: one handler sends uploaded file ids to
 * the service for recognition, and the other saves recognized invoice data as a batch. Both
 * resolve InvoiceRecognitionApiService through getBaseService() and wrap its list result in
 * Result.ofSuccess.
 */
package com.renrelin.sip.tpm.payment.interfaces.web;

import com.renrelin.sip.annotation.SysLog;
import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.payment.application.InvoiceRecognitionApiService;
import com.renrelin.sip.tpm.payment.dto.InvoiceInfoDTO;
import com.renrelin.sip.tpm.payment.vo.InvoiceInfoVO;
import com.renrelin.sip.tpm.payment.vo.InvoiceRecognitionVO;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @ClassName InvoiceRecognitionController
 * @description: 发票识别
 */

@Slf4j
@Tag(name = "发票识别API")
@RestController
@RequestMapping("/invoice/recognition")
public class InvoiceRecognitionController extends MyBaseController<InvoiceRecognitionApiService> {


    /**
     * The map of InvoiceRecognitionApiService beans, keyed by bean name, is handed to the base
     * class that getBaseService() reads.
     */
    public InvoiceRecognitionController(Map<String, InvoiceRecognitionApiService> serviceImplMap) {
        super(serviceImplMap);
    }

    @Operation(summary = "上传发票识别")
    @PostMapping(value = "/invoiceRecognition")
    @SysLog(title = "上传发票识别")
    public Result<List<InvoiceRecognitionVO>> invoiceRecognition(@RequestBody List<Long> fileIds) {
        // The JSON body is a plain array of file ids, e.g. [101, 102], and the service returns a
        // list of recognition results.
        return Result.ofSuccess(getBaseService().invoiceRecognition(fileIds));
    }

    @Operation(summary = "发票识别信息导入")
    @PostMapping(value = "/saveBatch")
    @SysLog(title = "发票识别信息导入")
    public Result<List<InvoiceInfoVO>> saveBatch( @RequestBody List<InvoiceInfoDTO> invoiceInfoDTOS) {
        // The items go to the service as received; this handler runs no InvoiceInsertGroup check
        // of the kind InvoiceController.saveBatch applies.
        return Result.ofSuccess(getBaseService().saveBatch(invoiceInfoDTOS));
    }
}
