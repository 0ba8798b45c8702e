/*
 * Lists the calculation models for manually confirmed rebate payments. Each has an English code
 * and a Chinese description, and both lookups scan the constants and compare codes exactly.
 */
package com.renrelin.sip.contract.enums;

import lombok.Getter;

/**
 * @Description 返利手动确认款项计算模型
 */
@Getter
public enum RebateManualConfirmModelEnum {
    COMPREHENSIVE_INDICATORS("Comprehensive Indicators", "人工确认指标综合达成结果"),
    AUTOMATIC_CALCULATION_OF_POINTS("Automatic Calculation Of Points", "根据每个指标自动计算达成结果(点数)"),
    AUTOMATIC_CALCULATION_OF_PROPORTION("Automatic Calculation Of Proportion", "根据每个指标自动计算达成结果(比例)"),
    DISTRIBUTOR_HAVE_GUIDED_STORES("Distributor Have Guided Stores", "经销商有导门店"),
    DISTRIBUTOR_SCOPE_RANKING("Distributor Scope Ranking", "人工确认经销商范围(排名)"),
    /**
     * This code keeps the lowercase "scope amount". Because matching is case-sensitive, callers
     * must send that exact spelling.
     */
    DISTRIBUTOR_SCOPE_AMOUNT("Distributor scope amount", "人工确认经销商范围及金额");


    private final String code;
    private final String message;

    RebateManualConfirmModelEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public static RebateManualConfirmModelEnum getByCode(String code) {
        for (RebateManualConfirmModelEnum rebateManualConfirmModelEnum : RebateManualConfirmModelEnum.values()) {
            if (rebateManualConfirmModelEnum.getCode().equals(code)) {
                return rebateManualConfirmModelEnum;
            }
        }
        return null;
    }

    /**
     * Uses the same scan as getByCode but returns only the description, or null when no code
     * matches.
     */
    public static String getMessageByCode(String code) {
        for (RebateManualConfirmModelEnum rebateManualConfirmModelEnum : RebateManualConfirmModelEnum.values()) {
            if (rebateManualConfirmModelEnum.getCode().equals(code)) {
                return rebateManualConfirmModelEnum.getMessage();
            }
        }
        return null;
    }
}
