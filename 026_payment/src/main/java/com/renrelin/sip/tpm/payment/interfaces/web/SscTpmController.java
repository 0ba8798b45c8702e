/*
 * Exposes two endpoints under /ssc-tpm that send public-bill sync and revoke requests to
 * SscTpmApiService. Spring validates each request body before the call. The service's
 * SscTpmResponseVO is returned whole inside Result.ofSuccess, so the bill result and any status it
 * holds reach the client.
 */
package com.renrelin.sip.tpm.payment.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.payment.application.SscTpmApiService;
import com.renrelin.sip.tpm.payment.dto.ssc.SscTpmPublicBillRevokeDTO;
import com.renrelin.sip.tpm.payment.dto.ssc.SscTpmPublicBillSyncDTO;
import com.renrelin.sip.tpm.payment.vo.ssc.SscTpmBillResultVO;
import com.renrelin.sip.tpm.payment.vo.ssc.SscTpmResponseVO;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * SSC_TPM API Controller
 */
@Tag(name = "SSC_TPM API")
@RestController
@RequestMapping("/ssc-tpm")
public class SscTpmController extends MyBaseController<SscTpmApiService> {

    /**
     * The SscTpmApiService beans keyed by bean name are handed to the base class that provides
     * getBaseService.
     */
    public SscTpmController(Map<String, SscTpmApiService> serviceImplMap) {
        super(serviceImplMap);
    }

    /**
     * 对公单同步
     *
     * @param dto 对公单同步请求DTO
     * @return 同步结果
     */
    @Operation(summary = "SSC_TPM-对公单同步")
    @PostMapping("/public-bill/sync")
    public Result<SscTpmResponseVO<SscTpmBillResultVO>> syncPublicBill(
            @Validated @RequestBody SscTpmPublicBillSyncDTO dto) {
        // The response is wrapped without inspection, so an unsuccessful sync reported inside
        // SscTpmResponseVO still arrives in a success Result, and callers must read the inner
        // fields.
        SscTpmResponseVO<SscTpmBillResultVO> response = getBaseService().syncPublicBill(dto);
        return Result.ofSuccess(response);
    }

    /**
     * 对公单回撤
     *
     * @param dto 对公单回撤请求DTO
     * @return 回撤结果
     */
    @Operation(summary = "SSC_TPM-对公单回撤")
    @PostMapping("/public-bill/revoke")
    public Result<SscTpmResponseVO<SscTpmBillResultVO>> revokePublicBill(
            @Validated @RequestBody SscTpmPublicBillRevokeDTO dto) {
        // Revocation mirrors sync: same result type and the same unchecked pass-through into
        // Result.ofSuccess.
        SscTpmResponseVO<SscTpmBillResultVO> response = getBaseService().revokePublicBill(dto);
        return Result.ofSuccess(response);
    }
}
