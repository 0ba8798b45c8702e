/*
 * Selector option for online contracts that holds value, label and customer group name.
 */
package com.renrelin.sip.contract.vo.vo;

import com.renrelin.sip.model.SelectorVO;

import lombok.Data;

@Data
public class OnlineContractSelectVO implements SelectorVO {
    private String value;
    private String label;
    private String payerToName;
    private String customerGroupName;

    public OnlineContractSelectVO(String value,String label,String customerGroupName){
        this.label = label;
        this.value = value;
        this.customerGroupName = customerGroupName;
        // The payer name is fixed for every instance rather than passed in.
        this.payerToName = "营销一体化平台";
    }
}
