/*
 * Value/label option for a selector, with an optional last-modified time. Lombok adds accessors
 * and an all-fields constructor.
 */
package com.renrelin.sip.onlinecontract.vo;

import com.renrelin.sip.model.SelectorVO;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class OnlineFormSelectVO implements SelectorVO {

    /**
     * Package-private, so only code in this package can build an empty instance.
     */
    OnlineFormSelectVO(){};

    /**
     * Argument order is value then label; lastModifiedTime stays null.
     */
    public OnlineFormSelectVO(String value, String label) {
        this.label = label;
        this.value = value;
    }

    private String value;

    private String label;

    private LocalDateTime lastModifiedTime;
}
