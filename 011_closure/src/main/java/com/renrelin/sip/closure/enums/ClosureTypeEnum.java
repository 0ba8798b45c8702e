/*
 * Maps each closure type code, covering contract, rebate and activity, to a short label and a
 * fuller display name.
 */
package com.renrelin.sip.closure.enums;

import java.util.Arrays;

//结案类型枚举
public enum ClosureTypeEnum {
    KA_CONTRACT("ka_contract", "合同", "年度合同"),
    DT_REBATE("dt_rebate", "返利", "经销商条件返利"),
    ACTIVITY("activity", "活动", "通用活动");

    private String code;
    private String message;
    private String name;

    ClosureTypeEnum(String code, String message, String name) {
        this.code = code;
        this.message = message;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }


    public String getName() {
        return name;
    }


    /**
     * Returns the third, fuller field, so "dt_rebate" gives "经销商条件返利". An unknown code yields an
     * empty string.
     */
    public static String getNameByCode(String code) {
        return Arrays.stream(ClosureTypeEnum.values())
                .filter(item -> item.getCode().equals(code))
                .map(ClosureTypeEnum::getName)
                .findFirst().orElse("");
    }
}
