/*
 * Holds two integer expense-bill status codes, submitted and approved. The class cannot be
 * instantiated.
 */
package com.renrelin.sip.tpm.payment.constants;

/**
 * 飘臻BI系统接口常量
 */
public class PiaozoneConstants {

    private PiaozoneConstants() {}

    /**
     * 核销单状态 - 已提交
     */
    public static final int EXPENSE_STATUS_SUBMITTED = 30;

    /**
     * 核销单状态 - 已审批通过
     */
    public static final int EXPENSE_STATUS_APPROVED = 65;

}
