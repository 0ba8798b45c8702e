/*
 * Modules whose work can be handed over, each with a code and a Chinese name. It supports lookup
 * by code and returns the full list of modules.
 */
package com.renrelin.sip.sys.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum WorkHandoverModuleType {
    /**
     * 模块编码
     */
    ACTIVITY("activity", "活动管理"),

    PROJECT("project", "方案管理"),

    PAYMENT("payment", "核销管理"),

    BUDGET("budget", "预算管理"),

    CLOSURE("closure", "结案管理"),
    /**DT特有**/
    DT_REBATE("dt_rebate", "经销商条件返利"),
    KA_CONTRACT("ka_contract", "年度合同");

    private final String code;
    private final String name;

    WorkHandoverModuleType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Linear scan. A null or unmatched code returns null, so callers must check the result.
     */
    public static WorkHandoverModuleType getByCode(String code) {
        for (WorkHandoverModuleType type : WorkHandoverModuleType.values()) {
            if (type.getCode().equals(code)) {
                return type;
            }
        }

        return null;
    }

    /**
     * Wraps in a new ArrayList because Arrays.asList alone is fixed-size, so callers can add or
     * remove entries.
     */
    public static List<WorkHandoverModuleType> getModuleType() {
        return new ArrayList<>(Arrays.asList(WorkHandoverModuleType.values()));
    }
}
