/*
 * Carries a channel, account group, sold-to and payer, each as a code and name pair, in a Lombok
 * data holder that generates getters, setters, equals and hashCode.
 */
package com.renrelin.sip.dataCenter.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ActivityMetadataVO {

    private String channelCode;
    private String channelName;
    private String accountGroupCode;
    private String accountGroupName;
    private String soldToCode;
    private String soldToName;
    private String payerCode;
    private String payerName;

    /**
     * Sets only the channel pair, so the other six fields stay null.
     */
    public ActivityMetadataVO(String channelCode, String channelName) {
        this.channelCode = channelCode;
        this.channelName = channelName;
    }
}
