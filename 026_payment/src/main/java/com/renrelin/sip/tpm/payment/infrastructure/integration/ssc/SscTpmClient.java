/*
 * Sends public bill sync and revoke requests as JSON POSTs to the SSC_TPM service and returns its
 * typed response. Both public methods resolve their configured path and pull the bill number for
 * logging, then pass everything to one shared post routine. That routine checks the enabled flag
 * and builds the URL from baseUrl and path. It then adds a JSON content type and an access-token
 * header, whose name comes from configuration and whose value comes from the auth client on every
 * call. Configuration gaps, an empty body and RestClientException failures all surface as
 * BusinessException.
 */
package com.renrelin.sip.tpm.payment.infrastructure.integration.ssc;

import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.model.BusinessException;
import com.renrelin.sip.tpm.payment.dto.ssc.SscTpmPublicBillRevokeDTO;
import com.renrelin.sip.tpm.payment.dto.ssc.SscTpmPublicBillSyncDTO;
import com.renrelin.sip.tpm.payment.infrastructure.config.SscTpmProperties;
import com.renrelin.sip.tpm.payment.vo.ssc.SscTpmBillResultVO;
import com.renrelin.sip.tpm.payment.vo.ssc.SscTpmResponseVO;

import jakarta.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * SSC_TPM HTTP 客户端
 */
@Slf4j
@Component
public class SscTpmClient {

    @Resource
    private RestTemplate restTemplate;
    @Resource
    private SscTpmProperties sscTpmProperties;
    /**
     * Asked for a token on every post; nothing in this class keeps a token between calls.
     */
    @Resource
    private SscTpmAuthClient sscTpmAuthClient;

    /**
     * 公海单同步
     *
     * @param request 公海单同步请求
     * @return SSC_TPM 同步响应
     */
    public SscTpmResponseVO<SscTpmBillResultVO> syncPublicBill(SscTpmPublicBillSyncDTO request) {
        // The path is read through getPaths() while the arguments are evaluated, so a missing
        // paths block is reported before the enabled check inside post runs.
        return post(
                this.getPaths().getPublicBillSync(),
                request,
                this.getSyncNumber(request),
                new ParameterizedTypeReference<SscTpmResponseVO<SscTpmBillResultVO>>() {
                }
        );
    }

    /**
     * 公海单撤回
     *
     * @param request 公海单撤回请求
     * @return SSC_TPM 撤回响应
     */
    public SscTpmResponseVO<SscTpmBillResultVO> revokePublicBill(SscTpmPublicBillRevokeDTO request) {
        return post(
                this.getPaths().getPublicBillRevoke(),
                request,
                this.getRevokeNumber(request),
                new ParameterizedTypeReference<SscTpmResponseVO<SscTpmBillResultVO>>() {
                }
        );
    }

    /**
     * 发送 POST 请求并返回 SSC_TPM 响应，响应为空或调用失败时抛出业务异常。
     */
    private <T> T post(String path, Object request, String billNumber, ParameterizedTypeReference<T> responseType) {
        // The enabled check and URL building run before the try, so their BusinessExceptions never
        // reach the RestClientException handler or its error log.
        this.checkEnabled();
        String requestUrl = this.buildUrl(path);
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set(this.getAccessTokenHeaderName(), sscTpmAuthClient.getAccessToken());
            ResponseEntity<T> responseEntity = restTemplate.exchange(
                    requestUrl,
                    HttpMethod.POST,
                    new HttpEntity<>(request, headers),
                    responseType
            );
            T response = responseEntity.getBody();
            if (response == null) {
                throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(), "SSC_TPM接口响应为空");
            }
            return response;
        } catch (BusinessException businessException) {
            // Business errors raised inside the try, such as the empty-body check or a blank
            // header name, are rethrown as they are so callers keep their specific message.
            throw businessException;
        } catch (RestClientException restClientException) {
            // Only failures RestTemplate reports as RestClientException reach this handler. The
            // URL and the bill number, which may be null, are logged with the cause before a
            // generic failure message replaces it.
            log.error("SSC_TPM接口调用异常 url={}, billNumber={}", requestUrl, billNumber, restClientException);
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(), "SSC_TPM接口调用失败");
        }
    }

    private void checkEnabled() {
        if (!Boolean.TRUE.equals(sscTpmProperties.getEnabled())) {
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(), "SSC_TPM对接未启用");
        }
    }

    private SscTpmProperties.Paths getPaths() {
        if (sscTpmProperties.getPaths() == null) {
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(), "SSC_TPM接口paths未配置");
        }
        return sscTpmProperties.getPaths();
    }

    private String getAccessTokenHeaderName() {
        if (sscTpmProperties.getAuth() == null) {
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(), "SSC_TPM鉴权配置未配置");
        }
        String accessTokenHeaderName = sscTpmProperties.getAuth().getAccessTokenHeaderName();
        if (StringUtils.isBlank(accessTokenHeaderName)) {
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(), "SSC_TPM access_token请求头名称未配置");
        }
        return accessTokenHeaderName;
    }

    private String buildUrl(String path) {
        // removeEnd drops a single trailing slash and leaves a null baseUrl null, so the blank
        // check below catches both unset and empty values.
        String baseUrl = StringUtils.removeEnd(sscTpmProperties.getBaseUrl(), "/");
        if (StringUtils.isBlank(baseUrl)) {
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(), "SSC_TPM baseUrl未配置");
        }
        if (StringUtils.isBlank(path)) {
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(), "SSC_TPM接口path未配置");
        }
        // A slash is inserted only when the path lacks one: base svc/ with path bill and base svc
        // with path /bill both give svc/bill.
        return baseUrl + (StringUtils.startsWith(path, "/") ? path : "/" + path);
    }

    /**
     * The bill number only feeds the error log, so a null request or null data yields null instead
     * of failing.
     */
    private String getSyncNumber(SscTpmPublicBillSyncDTO request) {
        if (request == null || request.getData() == null) {
            return null;
        }
        return request.getData().getNumber();
    }

    private String getRevokeNumber(SscTpmPublicBillRevokeDTO request) {
        if (request == null || request.getData() == null) {
            return null;
        }
        return request.getData().getNumber();
    }

}
