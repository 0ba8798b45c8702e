/*
 * Collects the Chinese error texts for payment and write-off checks as string constants. Unlike
 * the invoice messages, none of them carries the ERROR- prefix. Several are fragments, or end in a
 * colon and a space. Those read as a complete sentence only when joined with row numbers, invoice
 * numbers or detail text.
 */
package com.renrelin.sip.tpm.payment.constants;

/**
 * 核销单异常信息
 */
@SuppressWarnings("PMD.LongVariable")
public class PaymentErrorMsg {
    /**
     * The private constructor keeps the class from being instantiated from outside, so it serves
     * only as a holder of static constants.
     */
    private PaymentErrorMsg() {
    }

    public static final String PAYMENT_CANNOT_CLOSE = "存在审批中的付款单，无法关闭活动";
    public static final String PAYMENT_CANNOT_URGING = "无法进行催办";
    public static final String PAYMENT_INVOICE_DATE = "发票日期不能超过当前日期";
    public static final String PAYMENT_INVOICE_TAX_AMOUNT = "不含税金额不能为零";
    public static final String PAYMENT_CANNOT_SUBMIT = "当前付款单状态无法提交!";
    /** 核销单异常信息 */
    public static final String PAYMENT_BUSINESS_DATA_NOT_EXIST = "业务数据不存在, 请检查!";
    public static final String PAYMENT_BUSINESS_TYPE_ERROR = "核销业务类型异常,请检查!";
    public static final String PAYMENT_PAYEE_EMPTY = "收款方信息不能为空,请检查!";
    public static final String PAYMENT_EXPENSE_EMPTY = "费用明细不能为空";
    public static final String PAYMENT_TAX_AMOUNT = "本次申请支付金额(含税)必须大于0";
    public static final String PAYMENT_VERIFIABLE_AMOUNT = "本次申请含税金额不能大于剩余可核销含税金额";
    /**
     * Opens an ordinal phrase. This text, then a row number, then PAYMENT_ROW together read as
     * "row n", for example "第3行" for row 3.
     */
    public static final String PAYMENT_DI = "第";
    /**
     * Closes the ordinal phrase that PAYMENT_DI opens.
     */
    public static final String PAYMENT_ROW = "行";
    public static final String PAYMENT_EXPENSE_REPEAT = "费用明细存在维度重复";
    public static final String PAYMENT_TAX_RATE = "费用明细存在多个税率";
    public static final String PAYMENT_EXPENSE_YEAR = "请注意，请保持所选明细的年份一致";
    /**
     * Ends in a colon and a space, so the failing expense-detail text can be appended directly
     * after it.
     */
    public static final String PAYMENT_EXPENSE_ERROR = "费用明细校验异常请检查: ";
    public static final String PAYMENT_INVOICE_EMPTY = "发票信息不能为空,请检查!";
    public static final String PAYMENT_INVOICE_TYPE_EMPTY = "发票类型不能为空";
    public static final String PAYMENT_INVOICE_NUMBER_EMPTY = "发票号码不能为空";
    public static final String PAYMENT_TAXPAYER_NUMBER_EMPTY = "销售方纳税人识别号不能为空";
    public static final String PAYMENT_SELLER_NAME_EMPTY = "销售方名称不能为空";
    public static final String PAYMENT_PURCHASER_NUMBER_EMPTY = "购买方税号不能为空";
    public static final String PAYMENT_PURCHASER_NAME_EMPTY = "购方名称不能为空";
    public static final String PAYMENT_INVOICE_CODE_EMPTY = "发票代码不能为空 ";
    public static final String PAYMENT_INVOICE_DATE_EMPTY = "发票日期不能为空";
    public static final String PAYMENT_INVOICE_WITHOUT_AMOUNT_EMPTY = "发票未税金额不能为空";
    public static final String PAYMENT_INVOICE_TAX_RATE_EMPTY = "发票税率不能为空";
    public static final String PAYMENT_CAN_USE_TAX_AMOUNT = "本次使用含税金额不能大于剩余可用含税金额";
    /**
     * A label ending in a colon and a space. An invoice number follows it, and
     * PAYMENT_INVOICE_USED or PAYMENT_INVOICE_REPEAT_USED can finish the sentence.
     */
    public static final String PAYMENT_INVOICE_NUMBER = "发票号: ";
    public static final String PAYMENT_INVOICE_USED = "已被使用过";
    public static final String PAYMENT_INVOICE_REPEAT_USED = "在本次核销申请中重复使用";
    public static final String PAYMENT_INVOICE_TAX_RATE_HAVE_MORE = "发票税率不应该存在多个";
    public static final String PAYMENT_INVOICE_TAX_RATE_ERROR = "发票税率和费用明细税率不一致";
    /**
     * Ends in a colon and a space, so the invoice check details can be appended after it.
     */
    public static final String PAYMENT_INVOICE_CHECK_ERROR = "发票信息校验异常请检查: ";
    public static final String PAYMENT_CHECK_AMOUNT_ERROR = "本次发票使用总金额不等于本次条款申请总金额, 请检查!";
    public static final String PAYMENT_WRITE_OFF_DETAIL_EMPTY = "冲销明细不能为空,请检查!";
    public static final String PAYMENT_APPLY_AMOUNT_EMPTY = "本次申请含税金额不能为空";
    /**
     * Has exactly the same text as PAYMENT_VERIFIABLE_AMOUNT. A caller that compares message
     * strings cannot tell the two apart.
     */
    public static final String PAYMENT_APPLY_AMOUNT_GREATER_THAN_CAN_PAYMENT = "本次申请含税金额不能大于剩余可核销含税金额";
    /**
     * A label ending in a colon and a space, followed by the numbers of the detail rows involved.
     */
    public static final String PAYMENT_DETAIL_NUM = "本次申请中核销明细行号: ";
    public static final String PAYMENT_WRITE_OFFS_MANY_TIMES = "存在多次冲销";
    /**
     * Words the balance rule: the invoice amount used must equal this write-off total plus this
     * clause application total. For example, an invoice use of 100 fits a write-off of 30 plus an
     * application of 70.
     */
    public static final String PAYMENT_CHECK_AMOUNT_AND_WRITE_OFF_AMOUNT = "本次发票使用总金额要等于本次冲销总金额+本次条款申请总金额，请检查！";
    public static final String PAYMENT_ADVANCED_YEAR = "请注意，请保持所选的预付单年份一致！";
    /**
     * Ends in a colon and a space, so the write-off check details can be appended after it.
     */
    public static final String PAYMENT_WRITE_OFF_CHECK_ERROR = "冲销信息校验异常请检查: ";
    public static final String PAYMENT_UPDATE_APPROVE_USER_ERROR = "更新审批人列表时发生异常";
    public static final String PAYMENT_QUERY_PARAM_ERROR = "查询参数异常,请检查!";
    /**
     * Together with PAYMENT_SOLD_VENDOR_ONLY_ONE, describes an exactly-one rule. This text covers
     * the case where neither the sold-to party nor the vendor is given, and the next covers the
     * case where both are given.
     */
    public static final String PAYMENT_SOLD_VENDOR_NEED_ONE = "售达方&供应商必传一个";
    public static final String PAYMENT_SOLD_VENDOR_ONLY_ONE = "售达方&供应商仅传一个";
    public static final String PAYMENT_VENDOR_AND_HIERARCHY = "供应商对应组织code不能为空";
    public static final String PAYMENT_CUSTOMER_EMPTY = "经销商编码不能为空";
    public static final String PAYMENT_WRITE_OFFS_AMOUNT = "剩余可冲销金额不足,提交失败!";
    /**
     * Begins with the character for "row", so a row number placed in front completes the text. For
     * example, 2 followed by this message names the second row.
     */
    public static final String PAYMENT_CAM_PAYMENT_AMOUNT = "行费用明细不存在可核销信息或者本次申请含税金额大于剩余可核销含税金额,请检查!";
    public static final String PAYMENT_SUBMIT_ERROR = "剩余可核销金额不足,提交失败!";
    public static final String PAYMENT_CAN_PAYMENT_DETAIL_EMPTY = "未查询到有效可核销信息;";
    public static final String PAYMENT_EMPTY = "核销信息不存在";
    /**
     * Ends in a colon, so the repeated invoice details can be appended after it.
     */
    public static final String PAYMENT_INVOICE_NEED_UPDATED = "发票信息重复填写，请修改后提交：";
    public static final String PAYMENT_INVOICE_EXISTS = "发票信息已存在,请核对发票信息!";
    public static final String PAYMENT_INVOICE_CAN_NOT_DELETE = "已关联发票付款数据，暂不支持删除";
    public static final String PAYMENT_ADD_APPROVE_USER_EMPTY = "新审批人信息不能为空";
}
