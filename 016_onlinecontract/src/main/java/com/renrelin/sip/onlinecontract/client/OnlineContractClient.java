/*
 * Declares a Spring Cloud OpenFeign client for the service registered as onlinecontract, so other
 * modules can fetch templates, field data, contract or email HTML and generated PDF attachments
 * over HTTP. Each method is one independent request whose reply is wrapped in Result. The GET
 * methods send every argument in the query string, while the two PDF methods post a
 * HtmlConvertPdfDTO as the JSON body. No state is shared and no call order is required.
 */
package com.renrelin.sip.onlinecontract.client;

import com.renrelin.sip.model.Result;
import com.renrelin.sip.onlinecontract.dto.HtmlConvertPdfDTO;
import com.renrelin.sip.onlinecontract.dto.OnlineContractDataVO;
import com.renrelin.sip.onlinecontract.vo.ElectronicContractsHtmlVO;
import com.renrelin.sip.onlinecontract.vo.OnlineFormSelectVO;
import com.renrelin.sip.sys.vo.AttachmentFileVO;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(value = "onlinecontract")
public interface OnlineContractClient {

    @GetMapping("/online-contract/client/getTemplateByBusinessKey")
    Result<List<OnlineFormSelectVO>> getTemplateByBusinessKey(
            @RequestParam(value = "dimensionList") List<String> dimensionList);

    /**
     * Both versionCode and jsonData are sent as URL query parameters, so a large jsonData is
     * URL-encoded into the request line and is bounded by URL length limits.
     */
    @GetMapping("/online-contract/client/getFieldData")
    Result<OnlineContractDataVO> getFieldData(
            @RequestParam(value = "versionCode") String versionCode,
            @RequestParam(value = "jsonData") String jsonData);

    @Operation(summary = "获取模板编辑Html")
    @GetMapping("/online-contract/client/getOnlineContractHtml")
    Result<ElectronicContractsHtmlVO> getOnlineContractHtml(@RequestParam(value = "code") String code);

    @PostMapping("/online-contract/client/generatePdf")
    @Operation(summary = "生成pdf")
    Result<AttachmentFileVO> generatePdf(@RequestBody HtmlConvertPdfDTO htmlConvertPdfDto);

    @PostMapping("/online-contract/client/toHtmlAndGeneratorPdf")
    @Operation(summary = "模板填充生成Html,并生成pdf文件")
    Result<AttachmentFileVO> toHtmlAndGeneratorPdf(@RequestBody HtmlConvertPdfDTO dto);

    @GetMapping("/online-contract/client/getEmailHtmlTemplate")
    @Operation(summary = "根据维度value获取html邮件模版")
    Result<ElectronicContractsHtmlVO> getEmailHtmlTemplate(@RequestParam(value = "code") String code);

}
