/*
 * Names what a callback carries: business logic only, email only, or both; getCallBackTypeEnum
 * resolves a constant from its name.
 */
package com.renrelin.sip.enums;

/**
 * 回调业务类型enum
 */
public enum  CallBackTypeEnum {
    /**
     * 只有业务逻辑但是没有邮件(该邮件是要通知需要审批的人员的，待处理邮件)
     */
    ONLY_BUSINESS_LOGIC,

    /**
     * 只有邮件但是没有业务逻辑(该邮件是通知等待处理的过关湖的结果。过关/不通过邮件（已处理邮件）)
     */
    ONLY_EMAIL,

    /**
     * 该回调方法中邮件和线上逻辑都有
     */
    ALL;

    /**
     * 根据不同的code 获取不同的枚举
     */
    public static CallBackTypeEnum getCallBackTypeEnum(String code){
        // Compares case-sensitively against name(), so "ALL" matches but "all" returns null, and
        // so does a null code.
        for(CallBackTypeEnum callBackTypeEnum : CallBackTypeEnum.values()) {
            if(callBackTypeEnum.name().equals(code)){

                return callBackTypeEnum;
            }
        }
        return null;
    }
}
