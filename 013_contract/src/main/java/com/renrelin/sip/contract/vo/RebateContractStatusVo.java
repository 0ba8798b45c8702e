/*
 * Holds a sold-to party's yearly contract status and derives its display name.
 */
package com.renrelin.sip.contract.vo;

import com.renrelin.sip.contract.enums.IsOrNotEnum;
import com.renrelin.sip.dataCenter.enums.YesOrNo;

import lombok.Data;

@Data
public class RebateContractStatusVo {
    private String soldToCode;
    private String contractStatus;
    private String contractStatusName;
    private Integer year;

    /**
     * Any non-null status matching YES's code, ignoring case, gives 已签约; other non-null values
     * give 未签约. Null goes to IsOrNotEnum.
     */
    public String getContractStatusName(){
        if (contractStatus != null) {
            return YesOrNo.YES.getCode().equalsIgnoreCase(contractStatus) ? "已签约" : "未签约";
        }
        return IsOrNotEnum.getMessageByCode(contractStatus);
    }

}
