/*
 * Holds the invoice cloud userKey response as six plain strings, with Lombok generating getters,
 * setters, equals, hashCode and toString.
 */
package com.renrelin.sip.tpm.payment.vo.piaozone;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 用于存储发票云userKey接口响应数据的VO
 *
 */
@Data
@Schema(title = "票通发票云userKey响应数据")
public class PiaozoneUserKeyDataVO implements Serializable {

    @Schema(title = "授权key")
    private String userKey;
    @Schema(title = "签名")
    private String sign;
    /**
     * Kept as text, so no time format is parsed or checked here.
     */
    @Schema(title = "时间戳")
    private String timestamp;
    @Schema(title = "账户")
    private String eid;
    @Schema(title = "clientId")
    private String clientId;
    @Schema(title = "税号")
    private String tin;

}
