/*
 * Maps accrual type codes used for searching to display messages, including the closure and
 * true-up variants that search needs. Lookups scan values() in declaration order.
 */
package com.renrelin.sip.contract.enums;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

public enum ContractAccrualType4SearchEnum {
    ACCRUAL("accrual", "正常计提-预估"),
    ACTUAL("actual", "正常计提-实际"),
    REVERSE("reverse", "反冲计提"),
    GAP("gap", "补提"),
    CLOSURE("closure", "结案"),
    TRUEUP("trueup", "True up"),
    TRUEUP_REVERSE("trueup_reverse", "True up 反冲计提"),
    ;
    private final String code;
    private final String message;

    ContractAccrualType4SearchEnum(String code, String message){
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Uses an exact, case-sensitive match on code; an unknown or null code yields null, because no
     * constant has a null code.
     */
    public static ContractAccrualType4SearchEnum getByCode(String code) {
        return Arrays.stream(ContractAccrualType4SearchEnum.values()).filter(item -> item.getCode().equals(code)).findFirst().orElse(null);
    }

    public static String getMessageByCode(String code){
        ContractAccrualType4SearchEnum temp = getByCode(code);
        return temp != null ? temp.getMessage() : null;
    }

    /**
     * Builds a new mutable list each call, holding "accrual", "actual" and "reverse" in that
     * order.
     */
    public static List<String> getRealDelCurrentCodes(){
        return Lists.newArrayList(ACCRUAL.getCode(), ACTUAL.getCode(), REVERSE.getCode());
    }

}
