package com.renrelin.sip.tpm.payment.enums;

/**
 * 付款信息参数枚举类
 */
public enum PaymentInfoParamsTypeEnum {
    /**
     * 临时数据
     */
    TEMPORARY,
    /**
     * 新建付款信息
     */
    NEW,
    /**
     * 拷贝
     */
    COPY,
    /**
     * 前端传参修改
     */
    UPDATE


}
