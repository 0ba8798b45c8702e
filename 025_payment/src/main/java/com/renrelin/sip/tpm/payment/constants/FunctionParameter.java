/*
 * Holds string codes for payment-form operations and for a quota deduction. The private
 * constructor blocks instances, so the codes are read only as static constants through the class
 * name.
 */
package com.renrelin.sip.tpm.payment.constants;

public class FunctionParameter {

    private FunctionParameter() {
    }

    /**
     * 扣减额度
     */
    public static final String DEDUCT = "20301";
    /**
     * 查看付款单
     */
    public static final String PAGE_READ = "50101";
    /**
     * 编辑付款单
     */
    public static final String PAGE_EDIT = "50102";
    /**
     * 删除付款单
     */
    public static final String PAGE_DELETE = "50103";
    /**
     * 撤回付款单
     */
    public static final String PAGE_REVOKE = "50104";
    /**
     * 提交付款单
     */
    public static final String PAGE_SUBMIT = "50105";
}
