/*
 * Calls a remote invoice service to recognise an invoice file and to verify invoice details,
 * parsing each JSON reply into a response object. Each of the two calls first fetches a fresh
 * access token through getAccessToken. It then posts a form-encoded body through the shared OkHttp
 * client, with the token in the query string. Recognition downloads the file from its URL and
 * sends it Base64- and URL-encoded, picking the field by file suffix; verification builds its
 * fields from the invoice data. Token, download, recognition and verification each log their
 * elapsed time.
 */
package com.renrelin.sip.tpm.payment.infrastructure.utils;

import com.alibaba.fastjson.JSON;
import com.renrelin.sip.sys.vo.AttachmentFileVO;
import com.renrelin.sip.tpm.payment.enums.InvoiceDataTypeEnum;
import com.renrelin.sip.tpm.payment.enums.RecognitionFileTypeEnum;
import com.renrelin.sip.tpm.payment.infrastructure.config.BaiDuApiConfig;
import com.renrelin.sip.tpm.payment.vo.InvoiceInfoVO;
import com.renrelin.sip.tpm.payment.vo.InvoiceRecognizeResponse;
import com.renrelin.sip.tpm.payment.vo.InvoiceTokenResponse;
import com.renrelin.sip.tpm.payment.vo.InvoiceVerificationResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Optional;

import jodd.util.StringUtil;

import lombok.extern.slf4j.Slf4j;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * 百度API工具类
 */
@Slf4j
public class BaiDuApiUtil {

    /**
     * One OkHttp client shared by both service calls, so they reuse its connection pool; it has
     * package visibility, not private.
     */
    static final OkHttpClient HTTP_CLIENT = new OkHttpClient().newBuilder().build();

    /**
     * 获取API访问令牌
     *
     * @param baiDuApiConfig 百度API配置信息
     * @return 返回包含访问令牌的InvoiceTokenResponse对象
     */
    public static InvoiceTokenResponse getAccessToken(BaiDuApiConfig baiDuApiConfig) {
        // No token is cached: every recognition or verification request runs this method, which
        // builds its own RestTemplate. Posting a MultiValueMap makes RestTemplate send the three
        // values as a form body.
        long startCurr = System.currentTimeMillis();
        // 创建RestTemplate实例用于HTTP请求
        RestTemplate restTemplate = new RestTemplate();

        // 准备请求参数
        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        map.add("grant_type", baiDuApiConfig.getGrantType());  // 授权类型
        map.add("client_id", baiDuApiConfig.getApiKey());     // API密钥
        map.add("client_secret", baiDuApiConfig.getSecretKey()); // 密钥

        // 发送POST请求获取令牌
        InvoiceTokenResponse tokenResponse = restTemplate
                .postForObject(baiDuApiConfig.getTokenUrl(), map, InvoiceTokenResponse.class);
        long endCurr = System.currentTimeMillis();
        // Elapsed time is logged in whole seconds by integer division, so 1999 ms shows as 1 and
        // anything under a second as 0; the other timing logs here work the same way.
        log.warn("认证授权耗时:{}", (endCurr - startCurr) / 1000);
        return tokenResponse;
    }

    /**
     * 增值税发票识别API调用
     *
     * @param baiDuApiConfig 百度API配置信息
     * @param attachmentFileVO 文件信息
     * @param fixSuffix 文件后缀
     * @return 返回识别结果
     */
    public static InvoiceRecognizeResponse getVatInvoice(BaiDuApiConfig baiDuApiConfig, AttachmentFileVO attachmentFileVO, String fixSuffix) throws IOException {
        long startCurr = System.currentTimeMillis();
        // 首先获取访问令牌
        InvoiceTokenResponse tokenResponse = getAccessToken(baiDuApiConfig);

        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        // 获取 URL 编码后的 Base64 文件内容
        String fileContentAsBase64 = getFileContentAsBase64(attachmentFileVO.getFileUrl(), true);

        String queryParams = "image=" + fileContentAsBase64 + "&seal_tag=true&type=normal&";
        // PDF 文件传 pdf_file 字段，OFD 文件传 ofd_file 字段，其余按图片传 image 字段
        if (RecognitionFileTypeEnum.isPdfFile(fixSuffix)) {
            // PDF and OFD requests replace the whole string, so they carry neither the image field
            // nor type=normal, and add pdf_file_num=1 or ofd_file_num=1 instead.
            queryParams = "pdf_file=" + fileContentAsBase64 + "&pdf_file_num=1&seal_tag=true";
        } else if (RecognitionFileTypeEnum.isOfdFile(fixSuffix)) {
            queryParams = "ofd_file=" + fileContentAsBase64 + "&ofd_file_num=1&seal_tag=true";
        }

        RequestBody requestBody = RequestBody.create(mediaType, queryParams);
        // The token is appended to the configured URL as a query parameter; a null tokenResponse
        // makes this line throw.
        Request request = new Request.Builder()
                .url(baiDuApiConfig.getVatUrl() + "?access_token=" + tokenResponse.getAccess_token())
                .method("POST", requestBody)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Accept", "application/json")
                .build();

        // The whole reply is read into one string, and fastjson then maps it onto the response
        // type.
        String jsonString = HTTP_CLIENT.newCall(request)
                .execute()
                .body()
                .string();

        // 将响应内容转换为 InvoiceRecognizeResponse 对象
        InvoiceRecognizeResponse invoiceRecognizeResponse = JSON.parseObject(jsonString, InvoiceRecognizeResponse.class);
        long endCurr = System.currentTimeMillis();
        log.warn("发票识别耗时:{}", (endCurr - startCurr) / 1000);
        return invoiceRecognizeResponse;
    }

    /**
     * 增值税发票验真API调用
     */
    public static InvoiceVerificationResponse getVatInvoiceVerification(BaiDuApiConfig baiDuApiConfig, InvoiceInfoVO infoVO) throws IOException {
        long startCurr = System.currentTimeMillis();
        // 首先获取访问令牌
        InvoiceTokenResponse tokenResponse = getAccessToken(baiDuApiConfig);

        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        // 构造请求参数
        String invoiceCode = infoVO.getInvoiceCode();
        String invoiceNum = infoVO.getInvoiceNum();
        // The date is sent as eight digits, year then month then day; a null invoice date throws
        // here.
        String formatInvoiceDate = infoVO.getInvoiceDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        // The type code is looked up from the invoice type name, and that code decides whether the
        // with-tax or the without-tax amount is sent.
        String invoiceType = InvoiceDataTypeEnum.getTypeByMessage(infoVO.getInvoiceTypeName());
        BigDecimal amountInFiguers = infoVO.getWithoutTaxAmount();
        if (InvoiceDataTypeEnum.getVerificationWithTaxAmountByType(invoiceType)) {
            amountInFiguers = infoVO.getWithTaxAmount();
        }

        // 校验码取后6位
        String checkCode = Optional.ofNullable(infoVO.getVerificationCode()).filter(StringUtil::isNotBlank)
                .map(code -> code.substring(code.length() - 6))
                .orElse("");

        // A null or blank verification code sends an empty check_code, while a non-blank code
        // shorter than six characters makes substring throw above.
        String queryParams = "invoice_code=" + invoiceCode + "&invoice_num=" + invoiceNum + "&invoice_date=" + formatInvoiceDate + "&invoice_type=" + invoiceType + "&check_code=" + checkCode + "&total_amount=" + amountInFiguers;

        RequestBody body = RequestBody.create(mediaType, queryParams);
        Request request = new Request.Builder()
                .url(baiDuApiConfig.getVatInvoiceUrl() + "?access_token=" + tokenResponse.getAccess_token())
                .method("POST", body)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Accept", "application/json")
                .build();
        String jsonString = HTTP_CLIENT.newCall(request).execute().body().string();
        // 将响应内容转换为 InvoiceVerificationResponse 对象
        InvoiceVerificationResponse verificationResponse = JSON.parseObject(jsonString, InvoiceVerificationResponse.class);
        // The invoice data is stored on the result as JSON, so the caller can see which values
        // were checked.
        verificationResponse.setRequestParam(JSON.toJSONString(infoVO));
        long endCurr = System.currentTimeMillis();
        log.warn("发票验真耗时:{}", (endCurr - startCurr) / 1000);
        return verificationResponse;
    }

    /**
     * 将文件内容转换为 Base64 编码字符串
     *
     * @param fileUrl 文件 URL
     * @param urlEncode 是否对 Base64 结果做 URL 编码
     * @return 文件内容的 Base64 编码字符串
     * @throws IOException 如果文件读取或转换过程中发生异常，则抛出此异常
     */
    public static String getFileContentAsBase64(String fileUrl, boolean urlEncode) throws IOException {
        // 下载文件并读取为字节数组
        byte[] bytes = downloadFile(fileUrl);
        // Every 3 input bytes become 4 Base64 characters, so the text is about a third larger than
        // the file. URL encoding then turns the characters +, / and = into %2B, %2F and %3D, so a
        // form body cannot misread + as a space.
        String base64 = Base64.getEncoder().encodeToString(bytes);
        if (urlEncode) {
            base64 = URLEncoder.encode(base64, "utf-8");
        }
        return base64;
    }

    public static byte[] downloadFile(String fileUrl) throws IOException {
        long startCurr = System.currentTimeMillis();
        // The whole file is read into memory from its URL; HttpURLConnection reports an HTTP error
        // status as an IOException from getInputStream.
        URL url = new URL(fileUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream inputStream = connection.getInputStream();
             ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            // read returns -1 only at end of stream. Only bytesRead bytes of each 4096-byte chunk
            // are written, so a short last read adds no stale bytes.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            return outputStream.toByteArray();
        }finally {
            // Runs whether the read succeeded or threw, so the time is always logged and the
            // connection always closed.
            Long endCurr = System.currentTimeMillis();
            log.warn("文件下载耗时:{}", (endCurr - startCurr) / 1000);
            connection.disconnect();
        }
    }

}
