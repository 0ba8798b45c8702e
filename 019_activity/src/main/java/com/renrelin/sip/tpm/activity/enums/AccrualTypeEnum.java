/*
 * Accrual types whose codes are also the dropdown display values; getAllCodes lists them.
 */
package com.renrelin.sip.tpm.activity.enums;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;

/**
 * 预提类型；编码本身即下拉显示值
 */
@Getter
public enum AccrualTypeEnum {
    INITIAL("Initial", "初始预提"),
    RELEASE("Release", "释放"),
    REVERSE("Reverse", "冲销"),
    SUPPLEMENT("Supplement", "补提"),
    /**
     * This code contains a space, and its message equals its code.
     */
    TRUE_UP("True Up", "True Up");

    private final String code;
    private final String message;

    AccrualTypeEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * 全部预提类型编码，按声明顺序
     */
    public static List<String> getAllCodes() {
        // Builds a new list each call in declaration order: Initial, Release, Reverse, Supplement,
        // True Up.
        return Arrays.stream(values()).map(AccrualTypeEnum::getCode).collect(Collectors.toList());
    }
}
