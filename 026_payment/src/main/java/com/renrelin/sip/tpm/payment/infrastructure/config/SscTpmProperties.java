/*
 * Binds settings under the ssc-tpm prefix into a Spring bean that is rebuilt on a refresh-scope
 * refresh.
 */
package com.renrelin.sip.tpm.payment.infrastructure.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Component;

@Component
@RefreshScope
@Data
@ConfigurationProperties(prefix = "ssc-tpm")
public class SscTpmProperties {
    /**
     * Boxed, so it stays null rather than false when the key is absent.
     */
    private Boolean enabled;
    private String baseUrl;
    /**
     * Created eagerly so getPaths() and getAuth() return objects even when no nested keys are set.
     */
    private Paths paths = new Paths();
    private Auth auth = new Auth();

    @Data
    public static class Paths {
        private String appToken;
        private String accessToken;
        private String publicBillSync;
        private String publicBillRevoke;
    }

    @Data
    public static class Auth {
        private String appId;
        private String appSecuret;
        private String tenantid;
        private String accountId;
        private String language;
        private String user;
        private String usertype;
        private String accessTokenHeaderName;
        /**
         * Boxed, so null when unset; no default is applied here.
         */
        private Long refreshAdvanceMillis;
    }
}
