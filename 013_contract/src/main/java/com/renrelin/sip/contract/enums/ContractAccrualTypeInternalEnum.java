/*
 * Pairs each internal accrual type with its reversal type and maps every code to a display
 * message; lookups scan constants in declaration order.
 */
package com.renrelin.sip.contract.enums;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

public enum ContractAccrualTypeInternalEnum {
    ACCRUAL("accrual", "正常计提-预估"),
    /**
     * The constant REVERSE has the code "accrual_reverse", not "reverse".
     */
    REVERSE("accrual_reverse", "反冲计提"),
    ACTUAL("actual", "正常计提-实际"),
    ACTUALREVERSE("actual_reverse", "反冲计提"),
    TRUEUP("trueup", "True up"),
    TRUEUP_REVERSE("trueup_reverse", "反冲计提"),
    GAP("gap", "补提"),
    GAP_REVERSE("gap_reverse", "反冲计提"),
    CLOSURE("closure", "结案");

    private final String code;
    private final String message;

    ContractAccrualTypeInternalEnum(String code, String message){
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static ContractAccrualTypeInternalEnum getByCode(String code) {
        return Arrays.stream(ContractAccrualTypeInternalEnum.values()).filter(item -> item.getCode().equals(code)).findFirst().orElse(null);
    }

    /**
     * Four constants share the message "反冲计提", so a message cannot be mapped back to a single
     * code.
     */
    public static String getMessageByCode(String code){
        ContractAccrualTypeInternalEnum temp = getByCode(code);
        return temp != null ? temp.getMessage() : null;
    }

    /**
     * Yields "accrual", "actual" and "accrual_reverse", because REVERSE carries the code
     * "accrual_reverse".
     */
    public static List<String> getRealDelCurrentCodes(){
        return Lists.newArrayList(ACCRUAL.getCode(), ACTUAL.getCode(), REVERSE.getCode());
    }

}
