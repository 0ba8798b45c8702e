/*
 * Defines the value types a manual rebate confirmation field can hold and, for each type, which
 * comparison operators may be applied to it. The operators come from RebateManualConfirmJudgeEnum
 * and are fixed per type when the enum loads. getByCode finds a type by its exact code.
 */
package com.renrelin.sip.contract.enums;

import static com.renrelin.sip.contract.enums.RebateManualConfirmJudgeEnum.EQUAL;
import static com.renrelin.sip.contract.enums.RebateManualConfirmJudgeEnum.GREATER_THAN;
import static com.renrelin.sip.contract.enums.RebateManualConfirmJudgeEnum.GREATER_THAN_OR_EQUAL;
import static com.renrelin.sip.contract.enums.RebateManualConfirmJudgeEnum.KAN_LEVEL;
import static com.renrelin.sip.contract.enums.RebateManualConfirmJudgeEnum.LESS_THAN;
import static com.renrelin.sip.contract.enums.RebateManualConfirmJudgeEnum.LESS_THAN_OR_EQUAL;

import java.util.List;

import lombok.Getter;

/**
 * @description 手动返利确认数据类型
 *
 */
@Getter
public enum RebateManualConfirmDataTypeEnum {
    INTEGER("int", "整数", List.of(LESS_THAN, GREATER_THAN, EQUAL, GREATER_THAN_OR_EQUAL, LESS_THAN_OR_EQUAL, KAN_LEVEL)),
    DECIMAL("decimal", "小数", List.of(LESS_THAN, GREATER_THAN, EQUAL, GREATER_THAN_OR_EQUAL, LESS_THAN_OR_EQUAL, KAN_LEVEL)),
    /**
     * A yes/no field only supports equality.
     */
    BOOLEAN("bit", "是/否", List.of(EQUAL)),
    /**
     * Dates and times allow ordering comparisons but not the kanLevel operator, and no type offers
     * NOT_EQUAL.
     */
    DATE("date", "日期", List.of(LESS_THAN, GREATER_THAN, EQUAL, GREATER_THAN_OR_EQUAL, LESS_THAN_OR_EQUAL)),
    TIME("time", "时间", List.of(LESS_THAN, GREATER_THAN, EQUAL, GREATER_THAN_OR_EQUAL, LESS_THAN_OR_EQUAL));

    private final String code;
    private final String message;
    /**
     * Built with List.of, so each operator list is immutable and throws on contains(null).
     */
    private final List<RebateManualConfirmJudgeEnum> operators;

    RebateManualConfirmDataTypeEnum(String code, String message, List<RebateManualConfirmJudgeEnum> operators) {
        this.code = code;
        this.message = message;
        this.operators = operators;
    }

    public static RebateManualConfirmDataTypeEnum getByCode(String code) {
        for (RebateManualConfirmDataTypeEnum value : RebateManualConfirmDataTypeEnum.values()) {
            if (value.getCode().equals(code)) {
                return value;
            }
        }
        return null;
    }
}
