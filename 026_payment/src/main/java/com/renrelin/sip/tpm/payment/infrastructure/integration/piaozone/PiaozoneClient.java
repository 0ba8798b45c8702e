/*
 * Sends signed JSON POST requests to the remote invoice service and returns the parsed response,
 * or throws BusinessException on any failure. Each public call starts from buildBaseBody, which
 * adds client_id, a millisecond timestamp, an MD5 sign and encType. It then adds its own fields
 * and hands the map to post. post checks the enabled flag, builds the URL, sends the request and
 * rejects an empty body or a non-success errcode. buildUserKeyData sends nothing and only returns
 * the freshly computed signature fields. The class keeps no mutable state of its own.
 */
package com.renrelin.sip.tpm.payment.infrastructure.integration.piaozone;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.crypto.SecureUtil;

import com.renrelin.sip.dataCenter.vo.DcSapCompanyCredentialVO;
import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.model.BusinessException;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneDeleteBillDTO;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneGetUserKeyDTO;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneInvoiceDetailQueryDTO;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneSaveBillDTO;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneUpdateBillStatusDTO;
import com.renrelin.sip.tpm.payment.infrastructure.config.PiaozoneProperties;
import com.renrelin.sip.tpm.payment.vo.piaozone.PiaozoneResponseVO;
import com.renrelin.sip.tpm.payment.vo.piaozone.PiaozoneUserKeyDataVO;

import jakarta.annotation.Resource;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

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
 * 票通发票云接口客户端
 */
@Slf4j
@Component
public class PiaozoneClient {

    /**
     * 票通发票云成功错误码
     */
    private static final String SUCCESS_CODE = "0000";

    /**
     * Shared HTTP client; every request from this class goes through it, with a JSON content type
     * set per call.
     */
    @Resource
    private RestTemplate restTemplate;

    @Resource
    private PiaozoneProperties piaozoneProperties;

    /**
     * 获取票通发票云 user_key
     *
     * @param dto           获取user_key参数
     * @param credentialVO  凭证配置
     * @return user_key响应
     */
    public PiaozoneResponseVO<PiaozoneUserKeyDataVO> getUserKey(PiaozoneGetUserKeyDTO dto,
                                                                DcSapCompanyCredentialVO credentialVO) {
        // A new base body per call gives each request its own timestamp and matching sign.
        Map<String, Object> body = buildBaseBody(credentialVO);
        body.put("eid", piaozoneProperties.getEid());
        body.put("billNumber", dto.getBillNumber());
        body.put("bxd_key", dto.getBxdKey());
        body.put("random", dto.getRandom());
        body.put("ticketParam", dto.getTicketParam());
        return post(piaozoneProperties.getPaths().getGetUserKey(), body,
                new ParameterizedTypeReference<PiaozoneResponseVO<PiaozoneUserKeyDataVO>>() {});
    }

    /**
     * 获取票通发票云 link_key
     *
     * @return link_key响应
     */
    public PiaozoneResponseVO<String> getLinkKey() {
        // No body and no credentials are sent here; post then sends an entity with only the JSON
        // header.
        return post(piaozoneProperties.getPaths().getGetLinkKey(), null,
                new ParameterizedTypeReference<PiaozoneResponseVO<String>>() {});
    }

    /**
     * 构建票通发票云用户数据
     *
     * @param credentialVO  凭证配置
     * @return 用户数据
     */
    public PiaozoneUserKeyDataVO buildUserKeyData(DcSapCompanyCredentialVO credentialVO) {
        // The enabled check is needed here because this method never reaches post, which is where
        // every other method gets checked.
        checkEnabled();
        Map<String, Object> body = buildBaseBody(credentialVO);
        PiaozoneUserKeyDataVO data = new PiaozoneUserKeyDataVO();
        // Sign and timestamp are read back from the same map so they stay the pair computed
        // together; reading the clock again would give a sign that no longer matches.
        data.setSign(String.valueOf(body.get("sign")));
        data.setTimestamp(String.valueOf(body.get("timestamp")));
        data.setEid(piaozoneProperties.getEid());
        data.setClientId(credentialVO.getClientId());
        data.setTin(credentialVO.getEnterpriseTaxNumber());
        return data;
    }

    /**
     * 保存费用报销单数据到票通
     *
     * @param dto           保存费用报销单参数
     * @param credentialVO  凭证配置
     * @return 保存结果
     */
    public PiaozoneResponseVO<Void> saveBill(PiaozoneSaveBillDTO dto, DcSapCompanyCredentialVO credentialVO) {
        Map<String, Object> body = buildBaseBody(credentialVO);
        body.put("bxd_key", dto.getBxdKey());
        body.put("eid", piaozoneProperties.getEid());
        // When data is null the key is left out of the body entirely rather than sent as null.
        if (dto.getData() != null) {
            body.put("data", dto.getData());
        }
        return post(piaozoneProperties.getPaths().getSaveBill(), body,
                new ParameterizedTypeReference<PiaozoneResponseVO<Void>>() {});
    }

    /**
     * 更新票通费用报销单状态
     *
     * @param dto           更新费用报销单状态参数
     * @param credentialVO  凭证配置
     * @return 更新结果
     */
    public PiaozoneResponseVO<Void> updateBillStatus(PiaozoneUpdateBillStatusDTO dto,
                                                     DcSapCompanyCredentialVO credentialVO) {
        Map<String, Object> body = buildBaseBody(credentialVO);
        body.put("bxd_key", dto.getBxdKey());
        body.put("eid", piaozoneProperties.getEid());
        body.put("expenseStatus", dto.getExpenseStatus());
        return post(piaozoneProperties.getPaths().getUpdateBillStatus(), body,
                new ParameterizedTypeReference<PiaozoneResponseVO<Void>>() {});
    }

    /**
     * 删除票通费用报销单
     *
     * @param dto           删除费用报销单参数
     * @param credentialVO  凭证配置
     * @return 删除结果
     */
    public PiaozoneResponseVO<Void> deleteBill(PiaozoneDeleteBillDTO dto, DcSapCompanyCredentialVO credentialVO) {
        // Unlike save and update, the delete body carries no eid.
        Map<String, Object> body = buildBaseBody(credentialVO);
        body.put("bxd_key", dto.getBxdKey());
        return post(piaozoneProperties.getPaths().getDeleteBill(), body,
                new ParameterizedTypeReference<PiaozoneResponseVO<Void>>() {});
    }

    /**
     * 查询票通发票详情
     *
     * @param dto           查询发票详情参数
     * @param credentialVO  凭证配置
     * @return 发票详情
     */
    public PiaozoneResponseVO<Object> queryInvoiceDetail(PiaozoneInvoiceDetailQueryDTO dto,
                                                         DcSapCompanyCredentialVO credentialVO) {
        Map<String, Object> body = buildBaseBody(credentialVO);
        body.put("fid", dto.getFid());
        return post(piaozoneProperties.getPaths().getInvoiceDetailQuery(), body,
                new ParameterizedTypeReference<PiaozoneResponseVO<Object>>() {});
    }

    /**
     * 构建基础请求体
     */
    private Map<String, Object> buildBaseBody(DcSapCompanyCredentialVO credentialVO) {
        // Milliseconds since the epoch; the same value goes into both the timestamp field and the
        // sign.
        Long timestamp = new Date().getTime();
        // LinkedHashMap keeps insertion order, so the fields are serialized in the order they are
        // added here and by the callers.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("client_id", credentialVO.getClientId());
        body.put("timestamp", String.valueOf(timestamp));
        // The sign is the MD5 hex digest of clientId, clientSecret and timestamp joined with no
        // separator; for clientId "abc", secret "s" and timestamp 1000 it hashes "abcs1000".
        body.put("sign", SecureUtil.md5(credentialVO.getClientId() + credentialVO.getClientSecret() + timestamp));
        body.put("encType", piaozoneProperties.getEncType());
        return body;
    }

    /**
     * POST请求票通发票云
     */
    private <T extends PiaozoneResponseVO<?>> T post(String path, Map<String, Object> body,
                                                     ParameterizedTypeReference<T> responseType) {
        // A disabled integration fails here before any URL is built or any network call is made.
        checkEnabled();
        String requestUrl = buildUrl(path);
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            // A null body switches to a header-only entity, so no JSON payload is written.
            ResponseEntity<T> responseEntity = restTemplate.exchange(requestUrl, HttpMethod.POST,
                    ObjectUtil.isNotNull(body) ? new HttpEntity<>(body, headers) : new HttpEntity<>(headers),
                    responseType);
            T response = responseEntity.getBody();
            // An empty HTTP body is treated as a failure instead of returning null to callers.
            if (response == null) {
                throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(), "票通发票云响应为空");
            }
            // Runs inside the try; its BusinessException passes through the first catch unchanged,
            // so only transport errors get logged and rewrapped.
            checkPiaozoneResponse(response);
            return response;
        } catch (BusinessException e) {
            throw e;
        } catch (RestClientException e) {
            // The log keeps the URL and cause, while the caller only receives a generic failure
            // message.
            log.error("票通发票云接口调用异常 url={}", requestUrl, e);
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(), "票通发票云接口调用失败");
        }
    }

    /**
     * 校验票通发票云响应
     */
    private void checkPiaozoneResponse(PiaozoneResponseVO<?> response) {
        // Only an exact match with SUCCESS_CODE passes; a null errcode counts as a failure.
        if (SUCCESS_CODE.equals(response.getErrcode())) {
            return;
        }
        // A blank description falls back to a fixed message, and a null traceId becomes an empty
        // suffix, so the thrown message always ends with "，traceId=".
        String message = StringUtils.defaultIfBlank(response.getDescription(), "票通发票云接口返回失败");
        log.warn("票通发票云接口返回失败 errcode={}, description={}, traceId={}", response.getErrcode(),
                response.getDescription(), response.getTraceId());
        throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(),
                message + "，traceId=" + StringUtils.defaultString(response.getTraceId()));
    }

    /**
     * 校验票通发票云开关
     */
    private void checkEnabled() {
        // A null enabled flag is treated the same as false.
        if (!Boolean.TRUE.equals(piaozoneProperties.getEnabled())) {
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(), "票通发票云对接未启用");
        }
    }

    /**
     * 构建完整请求地址
     */
    private String buildUrl(String path) {
        // A trailing slash on the base is stripped and one is added before the path when it is
        // missing, so base "b/" with path "x" and base "b" with path "/x" both give "b/x". A null
        // base is also rejected by the blank check.
        String baseUrl = StringUtils.removeEnd(piaozoneProperties.getBaseUrl(), "/");
        if (StringUtils.isBlank(baseUrl)) {
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(), "票通发票云baseUrl未配置");
        }
        return baseUrl + (StringUtils.startsWith(path, "/") ? path : "/" + path);
    }
}
