/*
 * Maps accrual type codes to display messages and adds change, trace-back, lump-sum and manual
 * adjustment types; Lombok's @Getter generates the getCode and getMessage used by the lookups
 * below.
 */
package com.renrelin.sip.contract.enums;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import lombok.Getter;

@Getter
public enum ContractAccrualTypeEnum {
    ACCRUAL("accrual", "正常计提-预估"),
    ACTUAL("actual", "正常计提-实际"),
    REVERSE("reverse", "反冲计提"),
    GAP("gap", "补提"),
    /**
     * Several codes from here on contain spaces, such as "adjust add", and a lookup matches only
     * the exact text.
     */
    ADJUST_ADD("adjust add", "变更增加"),
    ADJUST_SUBTRACT("adjust subtract", "变更减少"),
    TRACE_BACK("trace back", "追溯"),
    LUMPSUM_APPLY("lumpSum apply", "固定金额申请"),
    MANUAL_ADJUST("manual adjust", "人工调整"),
    MANUAL_CONFIRM_ADD("manual confirm add", "人工确认增加"),
    MANUAL_CONFIRM_SUBTRACT("manual confirm subtract", "人工确认减少"),
    ;
    private final String code;
    private final String message;

    ContractAccrualTypeEnum(String code, String message){
        this.code = code;
        this.message = message;
    }

    /**
     * Scans all constants and returns the first whose code equals the argument, or null when none
     * does, including for a null code.
     */
    public static ContractAccrualTypeEnum getByCode(String code) {
        return Arrays.stream(ContractAccrualTypeEnum.values()).filter(item -> item.getCode().equals(code)).findFirst().orElse(null);
    }

    public static String getMessageByCode(String code){
        ContractAccrualTypeEnum temp = getByCode(code);
        return temp != null ? temp.getMessage() : null;
    }

    /**
     * Returns a fresh list of "accrual", "actual" and "reverse".
     */
    public static List<String> getRealDelCurrentCodes(){
        return Lists.newArrayList(ACCRUAL.getCode(), ACTUAL.getCode(), REVERSE.getCode());
    }

}
