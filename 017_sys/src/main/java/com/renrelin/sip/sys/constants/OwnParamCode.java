/*
 * Holds the system parameter code string for the reminder rule.
 */
package com.renrelin.sip.sys.constants;

/**
 * 系统参数常量
 */
public class OwnParamCode {

    private OwnParamCode(){}; //保护构造函数

    public static final String REMINDER_RULE = "reminder_rule";

}
