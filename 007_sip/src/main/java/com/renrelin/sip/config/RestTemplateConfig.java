/*
 * Builds the outbound HTTP stack: a pooled Apache HttpClient sized and timed from configuration,
 * wrapped in a Spring request factory and then in the primary RestTemplate. The template gets a
 * UTF-8 string converter placed first, a Jackson converter that also accepts text/json, and one
 * interceptor. For each call the interceptor fills default headers and, unless logging is off or
 * the URL matches an ignore pattern, builds a call record before sending. It then completes the
 * record with status, headers, masked body and elapsed time, or with the exception, and passes it
 * to saveAsync.
 */
package com.renrelin.sip.config;

import cn.hutool.json.JSONUtil;

import com.renrelin.sip.dto.ExternalApiCallLogDTO;
import com.renrelin.sip.service.ExternalApiCallLogService;
import com.renrelin.sip.utils.TraceIdUtil;

import jakarta.annotation.Resource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.io.HttpClientConnectionManager;
import org.apache.hc.core5.util.TimeValue;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.MediaType;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.lang.NonNull;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Configuration
public class RestTemplateConfig {

    /**
     * Timeouts are handed to the request factory as milliseconds; the defaults allow 1 s to
     * connect, 60 s to read and 1 s to lease a pooled connection.
     */
    @Value("${httpClient.httpConnectTimeOut:1000}")
    private int httpConnectTimeOut;

    @Value("${httpClient.httpSocketTimeOut:60000}")
    private int httpSocketTimeOut;

    @Value("${httpClient.httpConnectionRequestTimeout:1000}")
    private int httpConnectionRequestTimeout;

    /**
     * Pool limits: at most maxTotal open connections across all hosts, and at most
     * defaultMaxPerRoute to any one route.
     */
    @Value("${httpClient.maxTotal:2000}")
    private int maxTotal;

    @Value("${httpClient.defaultMaxPerRoute:600}")
    private int defaultMaxPerRoute;

    @Value("${httpClient.keepAliveStrategy:60}")
    private int keepAliveStrategy;

    @Value("${httpClient.evictIdleConnectionTime:5}")
    private int evictIdleConnectionTime;

    /**
     * Only switches the one-line info summary for completed calls; error lines are always written,
     * and the persisted call log is governed by ExternalApiLogProperties.
     */
    @Value("${httpClient.logEnabled:true}")
    private boolean logEnabled;

    @Value("${httpClient.userAgent:tcbj-tpm}")
    private String userAgent;

    @Resource
    private ExternalApiLogProperties externalApiLogProperties;

    @Resource
    private ExternalApiCallLogService externalApiCallLogService;

    /**
     * Matches ignore patterns against the request path inside shouldRecordExternalLog.
     */
    private final AntPathMatcher antPathMatcher = new AntPathMatcher();

    @Bean
    public HttpClientConnectionManager poolingHttpClientConnectionManager() {
        PoolingHttpClientConnectionManager poolingHttpClientConnectionManager = new PoolingHttpClientConnectionManager();
        poolingHttpClientConnectionManager.setMaxTotal(this.maxTotal);
        poolingHttpClientConnectionManager.setDefaultMaxPerRoute(this.defaultMaxPerRoute);
        return poolingHttpClientConnectionManager;
    }

    /**
     * Closing on context shutdown releases the pooled sockets and the client's background eviction
     * thread.
     */
    @Bean(destroyMethod = "close")
    public CloseableHttpClient httpClient(HttpClientConnectionManager poolingHttpClientConnectionManager) {
        // The keep-alive lambda ignores the response, so every connection gets the same duration;
        // for example, the default 60 yields 60 minutes whatever the server sends.
        final HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();

        // 依次设置连接池管理、保持存活策略、清理过期链接、清理空闲链接
        httpClientBuilder.setConnectionManager(poolingHttpClientConnectionManager);
        //keep alive 策略时长（分钟）
        httpClientBuilder.setKeepAliveStrategy(((httpResponse, httpContext) -> TimeValue.ofMinutes(keepAliveStrategy)));
        //清理过期长连接
        httpClientBuilder.evictExpiredConnections();
        //清理空闲超过指定分钟数的链接
        httpClientBuilder.evictIdleConnections(TimeValue.ofMinutes(evictIdleConnectionTime));
        return httpClientBuilder.build();
    }

    @Bean
    public ClientHttpRequestFactory clientHttpRequestFactory(CloseableHttpClient httpClient) {
        // The factory owns no pool of its own; it reuses the shared client, so pool limits and
        // eviction apply to every request it creates.
        final HttpComponentsClientHttpRequestFactory clientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory();
        clientHttpRequestFactory.setHttpClient(httpClient);
        clientHttpRequestFactory.setConnectTimeout(httpConnectTimeOut);

        clientHttpRequestFactory.setReadTimeout(httpSocketTimeOut);
        clientHttpRequestFactory.setConnectionRequestTimeout(httpConnectionRequestTimeout);
        return clientHttpRequestFactory;
    }

    @Bean
    @Primary
    public RestTemplate restTemplate(@NonNull ClientHttpRequestFactory clientHttpRequestFactory) {
        // With response-body saving on, the factory is wrapped so response bodies are held in
        // memory and can be read more than once; with it off, streams pass through unbuffered and
        // no body is logged.
        ClientHttpRequestFactory requestFactory = externalApiLogProperties.isSaveResponseBody()
                ? new BufferingClientHttpRequestFactory(clientHttpRequestFactory)
                : clientHttpRequestFactory;
        RestTemplate restTemplate = new RestTemplate(requestFactory);
        // Both steps edit the template's own lists, so they must run after construction and before
        // the bean is returned.
        configureMessageConverters(restTemplate);
        configureInterceptors(restTemplate);
        return restTemplate;
    }

    /**
     * 让外部接口默认使用 UTF-8 字符串转换器，并让 JSON 转换器兼容 text/json。
     *
     * @param restTemplate RestTemplate 实例
     */
    private void configureMessageConverters(RestTemplate restTemplate) {
        List<HttpMessageConverter<?>> converters = restTemplate.getMessageConverters();
        // Every default StringHttpMessageConverter is removed (its default charset is ISO-8859-1),
        // and a UTF-8 one is put at index 0 so it is chosen first for String bodies in both
        // directions.
        converters.removeIf(StringHttpMessageConverter.class::isInstance);
        converters.add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));
        configureJsonMessageConverters(converters);
    }

    /**
     * 让 Jackson 转换器显式支持 text/json。
     *
     * @param converters RestTemplate 的消息转换器列表
     */
    private void configureJsonMessageConverters(List<HttpMessageConverter<?>> converters) {
        // The contains check makes the change idempotent. The supported list is copied before
        // adding because the converter may expose an unmodifiable list.
        MediaType textJson = MediaType.valueOf("text/json");
        for (HttpMessageConverter<?> converter : converters) {
            if (converter instanceof MappingJackson2HttpMessageConverter jacksonConverter
                    && !jacksonConverter.getSupportedMediaTypes().contains(textJson)) {
                List<MediaType> supportedMediaTypes = new ArrayList<>(jacksonConverter.getSupportedMediaTypes());
                supportedMediaTypes.add(textJson);
                jacksonConverter.setSupportedMediaTypes(supportedMediaTypes);
            }
        }
    }

    private void configureInterceptors(RestTemplate restTemplate) {
        // Copying, appending and setting back keeps any interceptors already registered and runs
        // this one after them.
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>(restTemplate.getInterceptors());
        interceptors.add(new ExternalApiRequestInterceptor());
        restTemplate.setInterceptors(interceptors);
    }

    /**
     * A non-static inner class, so it can read the outer configuration fields and the log service;
     * the template holds one instance for all calls.
     */
    private class ExternalApiRequestInterceptor implements ClientHttpRequestInterceptor {

        @NonNull
        @Override
        public ClientHttpResponse intercept(@NonNull HttpRequest request, @NonNull byte[] body,
                @NonNull ClientHttpRequestExecution execution) throws IOException {
            // Defaults are filled before the log record is built, so the logged request headers
            // include them.
            fillDefaultHeaders(request.getHeaders(), body);

            boolean shouldRecordExternalLog = shouldRecordExternalLog(request);
            // A null record means the call is not persisted; later steps test for null instead of
            // re-running the filter.
            ExternalApiCallLogDTO logDTO = shouldRecordExternalLog ? buildRequestLog(request, body) : null;
            // The clock starts after the request record is built, so costMs covers the rest of the
            // chain and the round trip only.
            long startTime = System.currentTimeMillis();
            try {
                ClientHttpResponse response = execution.execute(request, body);
                long costMs = System.currentTimeMillis() - startTime;
                ClientHttpResponse responseToReturn = response;
                if (logDTO != null) {
                    // fillResponseLog may return a replacement holding the bytes it already read;
                    // the caller must receive that one, because the original stream has been
                    // consumed.
                    responseToReturn = fillResponseLog(logDTO, response, costMs);
                    externalApiCallLogService.saveAsync(logDTO);
                }
                // The status comes from the record when there is one, which avoids a second read;
                // otherwise safeResponseStatus reads it and tolerates failure.
                if (logEnabled) {
                    log.info("外部接口调用完成 method={}, uri={}, status={}, cost={}ms",
                            request.getMethod(), request.getURI(), logDTO != null ? logDTO.getResponseStatus()
                                    : safeResponseStatus(response), costMs);
                }
                return responseToReturn;
            } catch (IOException e) {
                // Failed calls are persisted here (fillExceptionLog returns early without a
                // record), and the same exception is rethrown, so callers see the identical error
                // whether or not logging is on.
                fillExceptionLog(logDTO, e, System.currentTimeMillis() - startTime);
                log.error("外部接口调用异常 method={}, uri={}, cost={}ms", request.getMethod(), request.getURI(),
                        System.currentTimeMillis() - startTime, e);
                throw e;
            } catch (RuntimeException e) {
                fillExceptionLog(logDTO, e, System.currentTimeMillis() - startTime);
                log.error("外部接口调用运行时异常 method={}, uri={}, cost={}ms", request.getMethod(), request.getURI(),
                        System.currentTimeMillis() - startTime, e);
                throw e;
            }
        }

        /**
         * Returns null instead of throwing, so a failed status read cannot break the summary log
         * line.
         */
        private Integer safeResponseStatus(ClientHttpResponse response) {
            try {
                return response.getStatusCode().value();
            } catch (Exception e) {
                log.debug("外部接口日志读取响应状态码失败", e);
                return null;
            }
        }

        /**
         * Each default is set only when absent; for example, a GET with no body gets Accept:
         * application/json and the configured User-Agent but no Content-Type.
         */
        private void fillDefaultHeaders(HttpHeaders headers, byte[] body) {
            if (headers.getAccept().isEmpty()) {
                headers.setAccept(List.of(MediaType.APPLICATION_JSON));
            }
            if (body != null && body.length > 0 && headers.getContentType() == null) {
                headers.setContentType(MediaType.APPLICATION_JSON);
            }
            if (!headers.containsKey(HttpHeaders.USER_AGENT)) {
                headers.set(HttpHeaders.USER_AGENT, userAgent);
            }
        }

        private boolean shouldRecordExternalLog(HttpRequest request) {
            if (!externalApiLogProperties.isEnabled()) {
                return false;
            }
            URI uri = request.getURI();
            String url = uri.toString();
            String path = uri.getPath();
            List<String> ignoreUrlPatterns = externalApiLogProperties.getIgnoreUrlPatterns();
            if (ignoreUrlPatterns == null) {
                return true;
            }
            for (String pattern : ignoreUrlPatterns) {
                if (StringUtils.isBlank(pattern)) {
                    continue;
                }
                if (antPathMatcher.match(pattern, path) || StringUtils.contains(url, pattern)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * The record is built before sending, so the request side is kept even when the call
         * fails; the request body is stored only when saveRequestBody is on.
         */
        private ExternalApiCallLogDTO buildRequestLog(HttpRequest request, byte[] body) {
            URI uri = request.getURI();
            ExternalApiCallLogDTO dto = new ExternalApiCallLogDTO();
            dto.setTraceId(limitText(TraceIdUtil.getTraceId(), 64));
            dto.setRequestMethod(request.getMethod().name());
            dto.setRequestUrl(limitText(uri.toString(), externalApiLogProperties.getMaxUrlLength()));
            dto.setRequestHost(limitText(uri.getHost(), 255));
            dto.setRequestPath(limitText(uri.getPath(), 1000));
            dto.setRequestHeaders(headersToLog(request.getHeaders()));
            dto.setRequestBody(bodyToLog(body, request.getHeaders().getContentType(),
                    externalApiLogProperties.isSaveRequestBody()));
            dto.setCreatedTime(LocalDateTime.now());
            return dto;
        }

        /**
         * Cost is set first so it survives a failure while reading the response. Only 2xx counts
         * as success, and any other status stores its status text as the error. If body saving is
         * off, the original response is returned unread. Otherwise the whole body is read into
         * memory, logged masked, and replayed via CachedClientHttpResponse. Any failure marks the
         * record failed and returns the original response.
         */
        private ClientHttpResponse fillResponseLog(ExternalApiCallLogDTO dto, ClientHttpResponse response, long costMs) {
            dto.setCostMs(costMs);
            try {
                HttpStatusCode statusCode = response.getStatusCode();
                dto.setResponseStatus(statusCode.value());
                dto.setSuccess(statusCode.is2xxSuccessful());
                if (!statusCode.is2xxSuccessful()) {
                    dto.setErrorMessage(
                            limitText(response.getStatusText(), externalApiLogProperties.getMaxErrorLength()));
                }
                dto.setResponseHeaders(headersToLog(response.getHeaders()));
                if (!externalApiLogProperties.isSaveResponseBody()) {
                    return response;
                }
                byte[] responseBody = response.getBody().readAllBytes();
                dto.setResponseBody(bodyToLog(responseBody, response.getHeaders().getContentType(), true));
                return new CachedClientHttpResponse(response, responseBody);
            } catch (Exception e) {
                dto.setSuccess(false);
                dto.setExceptionType(e.getClass().getName());
                dto.setErrorMessage(limitText(e.getMessage(), externalApiLogProperties.getMaxErrorLength()));
                log.warn("外部接口响应日志采集失败 traceId={}, url={}", dto.getTraceId(), dto.getRequestUrl(), e);
                return response;
            }
        }

        /**
         * A null record means this call was not selected for logging.
         */
        private void fillExceptionLog(ExternalApiCallLogDTO dto, Exception e, long costMs) {
            if (dto == null) {
                return;
            }
            dto.setSuccess(false);
            dto.setCostMs(costMs);
            dto.setExceptionType(e.getClass().getName());
            dto.setErrorMessage(limitText(e.getMessage(), externalApiLogProperties.getMaxErrorLength()));
            externalApiCallLogService.saveAsync(dto);
        }

        /**
         * Returns null when header saving is off or there are no headers; otherwise the names keep
         * their order, sensitive values are replaced, and the result is serialized to JSON and cut
         * to maxHeaderLength.
         */
        private String headersToLog(HttpHeaders headers) {
            if (!externalApiLogProperties.isSaveHeaders() || headers == null || headers.isEmpty()) {
                return null;
            }
            Map<String, List<String>> headerMap = new LinkedHashMap<>();
            headers.forEach((name, values) -> headerMap.put(name, maskHeader(name, values)));
            return limitText(JSONUtil.toJsonStr(headerMap), externalApiLogProperties.getMaxHeaderLength());
        }

        /**
         * Bytes are always decoded as UTF-8 whatever charset the Content-Type declares; masking
         * runs before truncation, so the patterns see whole key/value pairs.
         */
        private String bodyToLog(byte[] body, MediaType contentType, boolean enabled) {
            if (!enabled || body == null || body.length == 0) {
                return null;
            }
            if (!isLoggableBody(contentType)) {
                return null;
            }
            String text = new String(body, StandardCharsets.UTF_8);
            return limitText(maskSensitiveText(text), externalApiLogProperties.getMaxBodyLength());
        }

        /**
         * A missing type counts as loggable. Otherwise the listed types pass, plus any type naming
         * json, text or xml: application/problem+json and text/html pass, image/png and
         * application/octet-stream do not.
         */
        private boolean isLoggableBody(MediaType contentType) {
            if (contentType == null) {
                return true;
            }
            String value = contentType.toString();
            return MediaType.APPLICATION_JSON.includes(contentType)
                    || MediaType.TEXT_PLAIN.includes(contentType)
                    || MediaType.APPLICATION_FORM_URLENCODED.includes(contentType)
                    || MediaType.APPLICATION_XML.includes(contentType)
                    || MediaType.TEXT_XML.includes(contentType)
                    || StringUtils.containsIgnoreCase(value, "json")
                    || StringUtils.containsIgnoreCase(value, "text")
                    || StringUtils.containsIgnoreCase(value, "xml");
        }

        /**
         * Names match without regard to case, and a sensitive header's values collapse to a single
         * "***" entry however many there were.
         */
        private List<String> maskHeader(String name, List<String> values) {
            if (values == null) {
                return List.of();
            }
            List<String> sensitiveHeaderNames = externalApiLogProperties.getSensitiveHeaderNames();
            boolean sensitive = sensitiveHeaderNames != null && sensitiveHeaderNames.stream()
                    .anyMatch(item -> StringUtils.equalsIgnoreCase(item, name));
            return sensitive ? List.of("***") : values;
        }

        /**
         * For key password, {"Password" : "x1"} becomes {"Password" : "***"} and password=x1&a=2
         * becomes password=***&a=2. The key is quoted, so regex metacharacters in it match
         * literally.
         */
        private String maskSensitiveText(String text) {
            if (StringUtils.isBlank(text)) {
                return text;
            }
            String maskedText = text;
            List<String> sensitiveBodyKeys = externalApiLogProperties.getSensitiveBodyKeys();
            if (sensitiveBodyKeys == null) {
                return maskedText;
            }
            for (String key : sensitiveBodyKeys) {
                if (StringUtils.isBlank(key)) {
                    continue;
                }
                String quotedJsonRegex = "(?i)(\"" + Pattern.quote(key) + "\"\\s*:\\s*\")([^\"]*)(\")";
                String formRegex = "(?i)(" + Pattern.quote(key) + "\\s*=\\s*)([^&\\s]+)";
                maskedText = maskedText.replaceAll(quotedJsonRegex, "$1***$3");
                maskedText = maskedText.replaceAll(formRegex, "$1***");
            }
            return maskedText;
        }

        /**
         * Keeps the first maxLength characters: ("abcdef", 4) gives "abcd". Blank text, a
         * maxLength of 0 or less, or text already short enough comes back unchanged, so ("abcdef",
         * 0) gives "abcdef".
         */
        private String limitText(String text, int maxLength) {
            if (StringUtils.isBlank(text) || maxLength <= 0 || text.length() <= maxLength) {
                return text;
            }
            return text.substring(0, maxLength);
        }

        private Long parseLong(Object value) {
            if (value == null || StringUtils.isBlank(String.valueOf(value))) {
                return null;
            }
            try {
                return Long.parseLong(String.valueOf(value));
            } catch (NumberFormatException e) {
                log.debug("外部接口日志解析业务空间位图失败 value={}", value, e);
                return null;
            }
        }
    }

    /**
     * Serves a body already read into memory, while status, headers and close go to the original
     * response, so closing still releases the underlying connection.
     */
    private static class CachedClientHttpResponse implements ClientHttpResponse {

        private final ClientHttpResponse delegate;
        private final byte[] body;

        private CachedClientHttpResponse(ClientHttpResponse delegate, byte[] body) {
            this.delegate = delegate;
            // A null body becomes an empty array, so getBody never wraps null.
            this.body = body == null ? new byte[0] : body;
        }

        @NonNull
        @Override
        public HttpStatusCode getStatusCode() throws IOException {
            return delegate.getStatusCode();
        }

        @NonNull
        @Override
        public String getStatusText() throws IOException {
            return delegate.getStatusText();
        }

        @Override
        public void close() {
            delegate.close();
        }

        @NonNull
        @Override
        public InputStream getBody() {
            // Each call returns a fresh stream over the same bytes, so the body can be read
            // repeatedly from the start.
            return new ByteArrayInputStream(body);
        }

        @NonNull
        @Override
        public HttpHeaders getHeaders() {
            return delegate.getHeaders();
        }
    }
}
