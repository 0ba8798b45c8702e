/*
 * Names the dictionary email codes for the contract module, each with a description, and plugs
 * into the shared email handling through EmailEnum.
 */
package com.renrelin.sip.contract.enums;

import com.renrelin.sip.sys.enums.EmailEnum;

/**
 * 字典配置key emailCode 枚举值 (contract模块)
 *
 */
public enum ContractEmailEnum implements EmailEnum {

    /**
     * Both kinds of termination email have one code for the application and one for the result;
     * the apply and result notifications must use the matching pair.
     */
    CONTRACT_TERMINATED_EMAILS_APPLY("contract_terminated_emails_apply","合同终止申请"),
    CONTRACT_TERMINATED_EMAILS_RESULT("contract_terminated_emails_result","合同终止申请结果"),
    REBATE_TERMINATED_EMAILS_APPLY("rebate_terminated_emails_apply","返利终止申请"),
    REBATE_TERMINATED_EMAILS_RESULT("rebate_terminated_emails_result","返利终止申请结果"),
    CONTRACT_LUMPSUM_CONTRACT_FIX_EMAILS("contract_lumpsum_contract_fix_emails","年度合同固定金额申请"),
    CONTRACT_APPLY_EMAIL("contract_apply_email","年度合同申请"),
    REBATE_APPLY_EMAIL("rebate_apply_email","经销商条件返利申请"),
    CONTRACT_LUMPSUM_REBATE_FIX_EMAIL("contract_lumpsum_rebate_fix_email","返利合同固定费用申请"),
    CONTRACT_REBATE_ADJUST_EMAIL("contract_rebate_adjust_email","返利人工调整"),
    ;

    /**
     * The code is the lowercase form of the constant's name, and it is the dictionary key, so
     * renaming it breaks the lookup of the configured emails.
     */
    private final String code;
    private final String message;
    ContractEmailEnum(String code,String message){
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}
