/*
 * Provides a cached access_token for the SSC_TPM auth endpoints. The access token is fetched by
 * posting an app_token plus configured user fields, and the app_token comes from configured app
 * credentials. Each token is cached with its expiry time and reused while that expiry is later
 * than now plus a configured refresh advance. Both caches use double-checked locking: a lock-free
 * volatile read, then a re-check under a per-token lock before calling out. getAccessToken is the
 * only public entry and takes the access lock before the app lock; no code path takes them in the
 * opposite order. Config gaps, transport errors and rejected responses all surface as
 * BusinessException.
 */
package com.renrelin.sip.tpm.payment.infrastructure.integration.ssc;

import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.model.BusinessException;
import com.renrelin.sip.tpm.payment.dto.ssc.SscTpmAccessTokenDTO;
import com.renrelin.sip.tpm.payment.dto.ssc.SscTpmAppTokenDTO;
import com.renrelin.sip.tpm.payment.infrastructure.config.SscTpmProperties;
import com.renrelin.sip.tpm.payment.vo.ssc.SscTpmAccessTokenDataVO;
import com.renrelin.sip.tpm.payment.vo.ssc.SscTpmAppTokenDataVO;
import com.renrelin.sip.tpm.payment.vo.ssc.SscTpmAuthResponseVO;

import jakarta.annotation.Resource;

import java.util.concurrent.locks.ReentrantLock;

import lombok.AllArgsConstructor;
import lombok.Getter;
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
 * ssc_tpm鉴权客户端
 */
@Slf4j
@Component
public class SscTpmAuthClient {

    @Resource
    private RestTemplate restTemplate;

    @Resource
    private SscTpmProperties sscTpmProperties;

    /**
     * Volatile so the lock-free read in the getters sees a token published by another thread;
     * CachedToken is immutable, so a published value never changes.
     */
    private volatile CachedToken appTokenCache;

    private volatile CachedToken accessTokenCache;

    /**
     * Each token has its own lock, so refreshing one does not block readers of a still-valid
     * other.
     */
    private final ReentrantLock appTokenLock=new ReentrantLock();

    private final ReentrantLock accessTokenLock=new ReentrantLock();

    /**
     * 获取可用access_token
     */
    public String getAccessToken() {
        // The volatile field is read once into a local, so the validity check and the returned
        // token come from the same object.
        CachedToken cachedToken=accessTokenCache;
        if(isValid(cachedToken)){
            return cachedToken.getToken();
        }
        accessTokenLock.lock();
        try{
            // Re-read under the lock: a thread that waited here may find the cache already
            // refreshed by the lock holder and skip a duplicate remote call.
            cachedToken=accessTokenCache;
            if(isValid(cachedToken)){
                return cachedToken.getToken();
            }
            // The app token is fetched while the access lock is held, which fixes the lock order
            // as access first, then app.
            String appToken=getAppToken();
            SscTpmAccessTokenDTO dto=buildAccessTokenDTO(appToken);
            SscTpmAuthResponseVO<SscTpmAccessTokenDataVO> response=post(getPaths().getAccessToken(),dto,
                    new ParameterizedTypeReference<SscTpmAuthResponseVO<SscTpmAccessTokenDataVO>>() {});
            SscTpmAccessTokenDataVO data=checkAccessTokenResponse(response);
            // The cache is replaced only after the response passes every check; a failure throws
            // and leaves the previous entry in place.
            accessTokenCache=new CachedToken(data.getAccessToken(),data.getExpireTime());
            return data.getAccessToken();
        }finally{
            accessTokenLock.unlock();
        }
    }

    /**
     * 获取可用app_token
     */
    private String getAppToken() {
        CachedToken cachedToken=appTokenCache;
        if(isValid(cachedToken)){
            return cachedToken.getToken();
        }
        appTokenLock.lock();
        try{
            cachedToken=appTokenCache;
            if(isValid(cachedToken)){
                return cachedToken.getToken();
            }
            SscTpmAppTokenDTO dto=buildAppTokenDTO();
            SscTpmAuthResponseVO<SscTpmAppTokenDataVO> response=post(getPaths().getAppToken(),dto,
                    new ParameterizedTypeReference<SscTpmAuthResponseVO<SscTpmAppTokenDataVO>>() {});
            SscTpmAppTokenDataVO data=checkAppTokenResponse(response);
            appTokenCache=new CachedToken(data.getAppToken(),data.getExpireTime());
            return data.getAppToken();
        }finally{
            appTokenLock.unlock();
        }
    }

    /**
     * All five fields must be non-blank; a missing one fails here before any network call.
     */
    private SscTpmAppTokenDTO buildAppTokenDTO() {
        SscTpmProperties.Auth auth=getAuth();
        checkBlank(auth.getAppId(),"SSC_TPM appId未配置");
        checkBlank(auth.getAppSecuret(),"SSC_TPM appSecuret未配置");
        checkBlank(auth.getTenantid(),"SSC_TPM tenantid未配置");
        checkBlank(auth.getAccountId(),"SSC_TPM accountId未配置");
        checkBlank(auth.getLanguage(),"SSC_TPM language未配置");
        SscTpmAppTokenDTO dto=new SscTpmAppTokenDTO();
        dto.setAppId(auth.getAppId());
        dto.setAppSecuret(auth.getAppSecuret());
        dto.setTenantid(auth.getTenantid());
        dto.setAccountId(auth.getAccountId());
        dto.setLanguage(auth.getLanguage());
        return dto;
    }

    private SscTpmAccessTokenDTO buildAccessTokenDTO(String appToken) {
        SscTpmProperties.Auth auth=getAuth();
        checkBlank(appToken,"SSC_TPM app_token为空");
        checkBlank(auth.getUser(),"SSC_TPM user未配置");
        checkBlank(auth.getTenantid(),"SSC_TPM tenantid未配置");
        checkBlank(auth.getAccountId(),"SSC_TPM accountId未配置");
        checkBlank(auth.getUsertype(),"SSC_TPM usertype未配置");
        SscTpmAccessTokenDTO dto=new SscTpmAccessTokenDTO();
        dto.setUser(auth.getUser());
        dto.setApptoken(appToken);
        dto.setTenantid(auth.getTenantid());
        dto.setAccountId(auth.getAccountId());
        dto.setUsertype(auth.getUsertype());
        return dto;
    }

    /**
     * Unlike the response checks, this only rejects a null body; status and token validation
     * happen in the callers' check methods.
     */
    private <T> T post(String path, Object body, ParameterizedTypeReference<T> responseType) {
        checkEnabled();
        String requestUrl=buildUrl(path);
        try{
            HttpHeaders headers=new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            ResponseEntity<T> responseEntity=restTemplate.exchange(requestUrl, HttpMethod.POST,
                    new HttpEntity<>(body,headers),responseType);
            T response=responseEntity.getBody();
            if(response==null){
                throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(),"SSC_TPM鉴权接口响应为空");
            }
            return response;
        }catch(BusinessException e){
            throw e;
        }catch(RestClientException e){
            log.error("SSC_TPM鉴权接口调用异常 url={}",requestUrl,e);
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(),"SSC_TPM鉴权接口调用失败");
        }
    }

    private SscTpmAppTokenDataVO checkAppTokenResponse(SscTpmAuthResponseVO<SscTpmAppTokenDataVO> response) {
        // The outer envelope is checked first (status true and data present), then the inner
        // success flag, the token and the expiry.
        if(!Boolean.TRUE.equals(response.getStatus())||response.getData()==null){
            log.warn("SSC_TPM获取app_token失败 status={}, state={}",response.getStatus(),response.getState());
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(),"SSC_TPM获取app_token失败");
        }
        SscTpmAppTokenDataVO data=response.getData();
        if(!Boolean.TRUE.equals(data.getSuccess())||StringUtils.isBlank(data.getAppToken())){
            log.warn("SSC_TPM获取app_token失败 errorCode={}, errorDesc={}",data.getErrorCode(),data.getErrorDesc());
            // The server's errorDesc is used as the exception message when it is not blank.
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(),
                    StringUtils.defaultIfBlank(data.getErrorDesc(),"SSC_TPM获取app_token失败"));
        }
        // A null expiry is rejected because isValid treats such a token as expired, which would
        // force a refetch on every call.
        if(data.getExpireTime()==null){
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(),"SSC_TPM app_token过期时间为空");
        }
        return data;
    }

    private SscTpmAccessTokenDataVO checkAccessTokenResponse(SscTpmAuthResponseVO<SscTpmAccessTokenDataVO> response) {
        if(!Boolean.TRUE.equals(response.getStatus())||response.getData()==null){
            log.warn("SSC_TPM获取access_token失败 status={}, state={}",response.getStatus(),response.getState());
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(),"SSC_TPM获取access_token失败");
        }
        SscTpmAccessTokenDataVO data=response.getData();
        if(!Boolean.TRUE.equals(data.getSuccess())||StringUtils.isBlank(data.getAccessToken())){
            log.warn("SSC_TPM获取access_token失败 errorCode={}, errorDesc={}",data.getErrorCode(),data.getErrorDesc());
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(),
                    StringUtils.defaultIfBlank(data.getErrorDesc(),"SSC_TPM获取access_token失败"));
        }
        if(data.getExpireTime()==null){
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(),"SSC_TPM access_token过期时间为空");
        }
        return data;
    }

    /**
     * The expiry is compared with System.currentTimeMillis, so it is treated as epoch
     * milliseconds; with expiry 10000 and advance 3000 the token is valid at now 5000 (10000 >
     * 8000) but refreshed at now 7500 (10000 > 10500 fails).
     */
    private boolean isValid(CachedToken cachedToken) {
        if(cachedToken==null||StringUtils.isBlank(cachedToken.getToken())||cachedToken.getExpireTime()==null){
            return false;
        }
        return cachedToken.getExpireTime() > System.currentTimeMillis()+getRefreshAdvanceMillis();
    }

    private void checkEnabled() {
        if(!Boolean.TRUE.equals(sscTpmProperties.getEnabled())){
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(),"SSC_TPM对接未启用");
        }
    }

    /**
     * A missing paths section fails with a config error instead of a null dereference at the call
     * site.
     */
    private SscTpmProperties.Paths getPaths() {
        if(sscTpmProperties.getPaths()==null){
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(),"SSC_TPM接口paths未配置");
        }
        return sscTpmProperties.getPaths();
    }

    /**
     * A missing auth section fails with a config error instead of a null dereference at the call
     * site.
     */
    private SscTpmProperties.Auth getAuth() {
        if(sscTpmProperties.getAuth()==null){
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(),"SSC_TPM鉴权配置未配置");
        }
        return sscTpmProperties.getAuth();
    }

    /**
     * Both a blank base and a blank path are rejected; a leading slash is added to the path only
     * when it is absent.
     */
    private String buildUrl(String path) {
        String baseUrl=StringUtils.removeEnd(sscTpmProperties.getBaseUrl(),"/");
        if(StringUtils.isBlank(baseUrl)){
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(),"SSC_TPM baseUrl未配置");
        }
        if(StringUtils.isBlank(path)){
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(),"SSC_TPM鉴权接口path未配置");
        }
        return baseUrl+(StringUtils.startsWith(path,"/")?path:"/"+path);
    }

    /**
     * A null advance means no early refresh. Because it goes through getAuth, even the lock-free
     * validity check throws when the auth section is missing.
     */
    private long getRefreshAdvanceMillis() {
        Long refreshAdvanceMillis=getAuth().getRefreshAdvanceMillis();
        return refreshAdvanceMillis==null?0L:refreshAdvanceMillis;
    }

    private void checkBlank(String value, String message) {
        if(StringUtils.isBlank(value)){
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(),message);
        }
    }

    /**
     * Immutable token and expiry pair, replaced as a whole on refresh so readers never see a token
     * with another token's expiry.
     */
    @Getter
    @AllArgsConstructor
    private static class CachedToken {

        private final String token;

        private final Long expireTime;

    }

}
