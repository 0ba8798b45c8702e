/*
 * Option entry for a contract selector, built from a contract's number and name plus its customer
 * group.
 */
package com.renrelin.sip.contract.vo;

import com.renrelin.sip.model.SelectorVO;

import lombok.Data;

@Data
public class OnlineContractSelectVO implements SelectorVO {
    private String value;
    private String label;
    private String payerToName;
    private String customerGroupName;

    /**
     * The number becomes value, the name becomes label, and payerToName is always the same fixed
     * text.
     */
    public OnlineContractSelectVO(String contractNumber, String contractName, String customerGroupName) {
        this.label = contractName;
        this.value = contractNumber;
        this.customerGroupName = customerGroupName;
        this.payerToName = "营销一体化平台";

    }
}
