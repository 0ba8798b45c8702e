/*
 * Forwards invoice-cloud operations under /piaozone to PiaozoneApiService: fetching user and link
 * keys, reading userKey page parameters by company code, saving, updating status and deleting
 * bills, and querying invoice details. Every request body is annotated @Validated, so Spring's
 * bean validation checks each DTO before the service is called, and a failure ends the request
 * there. getUserKey and getLinkKey unwrap the service's PiaozoneResponseVO and return only its
 * data. The bill and invoice endpoints return the whole PiaozoneResponseVO inside
 * Result.ofSuccess.
 */
package com.renrelin.sip.tpm.payment.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.payment.application.PiaozoneApiService;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneDeleteBillDTO;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneGetUserKeyDTO;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneInvoiceDetailQueryDTO;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneSaveBillDTO;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneUpdateBillStatusDTO;
import com.renrelin.sip.tpm.payment.vo.piaozone.PiaozoneResponseVO;
import com.renrelin.sip.tpm.payment.vo.piaozone.PiaozoneUserKeyDataVO;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 票通发票云API Controller
 */
@Tag(name = "票通发票云API")
@RestController
@RequestMapping("/piaozone")
public class PiaozoneController extends MyBaseController<PiaozoneApiService> {

    /**
     * The map of PiaozoneApiService beans keyed by bean name goes to the base class, which
     * supplies getBaseService.
     */
    public PiaozoneController(Map<String, PiaozoneApiService> serviceImplMap) {
        super(serviceImplMap);
    }

    /**
     * 获取授权userKey
     *
     * @param dto 获取userKey请求参数
     * @return userKey数据
     */
    @Operation(summary = "票通发票云-获取userKey")
    @PostMapping("/user-key")
    public Result<PiaozoneUserKeyDataVO> getUserKey(@Validated @RequestBody PiaozoneGetUserKeyDTO dto) {
        // Only getData() is returned, so any other field of the service's envelope never reaches
        // the client; the service must return a non-null response, because getData is called on it
        // directly.
        PiaozoneResponseVO<PiaozoneUserKeyDataVO> response = getBaseService().getUserKey(dto);
        return Result.ofSuccess(response.getData());
    }

    /**
     * 获取linkKey
     *
     * @return linkKey
     */
    @Operation(summary = "票通发票云-获取linkKey")
    @PostMapping("/link-key")
    public Result<String> getLinkKey() {
        // Uses the same unwrapping as getUserKey and yields only the String data; the endpoint
        // takes no request input.
        PiaozoneResponseVO<String> response = getBaseService().getLinkKey();
        return Result.ofSuccess(response.getData());
    }

    /**
     * 根据公司代码获取userKey页面参数
     *
     * @param companyCode 公司代码
     * @return userKey页面参数
     */
    @Operation(summary = "票通发票云-获取userKey页面参数")
    @GetMapping("/params")
    public Result<PiaozoneUserKeyDataVO> getUserKeyParams(@RequestParam("companyCode") String companyCode) {
        // companyCode is required, so a missing parameter is rejected before the service runs; the
        // service returns the view object directly, with no PiaozoneResponseVO to unwrap.
        return Result.ofSuccess(getBaseService().getUserKeyParams(companyCode));
    }

    /**
     * 保存单据
     *
     * @param dto 保存单据请求参数
     * @return 处理结果
     */
    @Operation(summary = "票通发票云-保存单据")
    @PostMapping("/bill/save")
    public Result<PiaozoneResponseVO<Void>> saveBill(@Validated @RequestBody PiaozoneSaveBillDTO dto) {
        // Unlike the key endpoints, the full PiaozoneResponseVO is passed on inside
        // Result.ofSuccess whatever it holds, so the client must read its fields to learn how the
        // save went.
        return Result.ofSuccess(getBaseService().saveBill(dto));
    }

    /**
     * 更新单据状态
     *
     * @param dto 更新单据状态请求参数
     * @return 处理结果
     */
    @Operation(summary = "票通发票云-更新单据状态")
    @PostMapping("/bill/status/update")
    public Result<PiaozoneResponseVO<Void>> updateBillStatus(@Validated @RequestBody PiaozoneUpdateBillStatusDTO dto) {
        // Uses the same validated pass-through as saveBill, so the status outcome sits inside the
        // returned PiaozoneResponseVO.
        return Result.ofSuccess(getBaseService().updateBillStatus(dto));
    }

    /**
     * 删除单据
     *
     * @param dto 删除单据请求参数
     * @return 处理结果
     */
    @Operation(summary = "票通发票云-删除单据")
    @PostMapping("/bill/delete")
    public Result<PiaozoneResponseVO<Void>> deleteBill(@Validated @RequestBody PiaozoneDeleteBillDTO dto) {
        // Deletion follows the same pass-through; with Void data, only the envelope's other fields
        // carry information.
        return Result.ofSuccess(getBaseService().deleteBill(dto));
    }

    /**
     * 查询发票详情
     *
     * @param dto 发票详情查询请求参数
     * @return 发票详情
     */
    @Operation(summary = "票通发票云-查询发票详情")
    @PostMapping("/invoice/detail/query")
    public Result<PiaozoneResponseVO<Object>> queryInvoiceDetail(@Validated @RequestBody PiaozoneInvoiceDetailQueryDTO dto) {
        // Details are typed as Object, so their structure is set by the service and sent on as
        // received.
        return Result.ofSuccess(getBaseService().queryInvoiceDetail(dto));
    }
}
