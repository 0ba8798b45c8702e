/*
 * Activity type constants: the code prefix HDLX and length limits of 10 characters for names and
 * 1000 for descriptions.
 */
package com.renrelin.sip.tpm.activity.constants;

/**
 * @description 活动类型常量
 */
public final class ActivityTypeConstant {
    private ActivityTypeConstant() {
    }

    /**
     * 编码前缀
     */
    public static final String CODE_PREFIX = "HDLX";

    /**
     * 名称最大长度
     */
    public static final int NAME_MAX_LENGTH = 10;

    /**
     * 描述最大长度
     */
    public static final int DESCRIPTION_MAX_LENGTH = 1000;

}
