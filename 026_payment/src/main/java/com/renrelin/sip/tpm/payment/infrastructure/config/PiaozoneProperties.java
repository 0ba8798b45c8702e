/*
 * Holds the settings for an external invoice service under the piaozone prefix: an enable flag, a
 * base address, an encryption type, an enterprise ID and the path of each endpoint. Defaults apply
 * when a key is absent, except eid, which stays null unless configured. @RefreshScope rebuilds the
 * bean on refresh.
 */
package com.renrelin.sip.tpm.payment.infrastructure.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Component;

@Component
@RefreshScope
@ConfigurationProperties(prefix = "piaozone")
@Data
public class PiaozoneProperties {

    /** 是否启用票账通 */
    private Boolean enabled = true;

    /** 基础地址 */
    private String baseUrl = "https://api-dev.piaozone.com/test";
    
    /** 加密类型标识 */
    private String encType = "0";
    
    /** 各个接口的路径 */
    private Paths paths = new Paths();

    /** 企业ID */
    private String eid;

    /**
     * Bound from piaozone.paths.*. Because the outer field starts as a filled instance, overriding
     * one path leaves the other defaults in place.
     */
    @Data
    public static class Paths {
        /**
         * Each default is a relative path that begins with a slash.
         */
        private String getUserKey = "/m4/fpzs/getUserKey";
        private String getLinkKey = "/m4/fpzs/getLinkKey";
        private String saveBill = "/m4/fpzs/expense/entry/save";
        private String updateBillStatus = "/m4/fpzs/expense/invoice/status/update";
        private String deleteBill = "/m4/fpzs/expense/invoice/del";
        private String invoiceDetailQuery = "/m4/fpzs/expense/invoice/detail/query";
    }
}
