/*
 * Lists invoice verification result codes, each with a short message and a longer remark; no
 * lookup method is given here. The setters change a constant's code, message or remark for every
 * user of that constant.
 */
package com.renrelin.sip.tpm.payment.enums;

public enum VerifyResultEnums {
    /**
     * Codes are kept as text, so leading zeros as in "0001" are preserved. UNLAWFUL_REQUEST,
     * INFO_INCONSISTENCY and CHECK_ANOMALY share one remark, so a remark cannot identify a single
     * constant.
     */
    CHECK_SUCCESS("0001", "查验成功","查验成功"),
    CHECK_FAILURE("9999", "查验失败","查验失败，业务出现异常，请提交工单咨询"),
    OVER_CHECK("0002", "超过该张票当天查验次数","此发票今日查询次数已达上限（5次），请次日查询"),
    UNLAWFUL_REQUEST("0005", "请求不合法","发票信息有误，请核对后再查询"),
    INFO_INCONSISTENCY("0006", "发票信息不一致","发票信息有误，请核对后再查询"),
    INVOICE_NOT_EXIST("0009", "发票不存在","所查发票不存在"),
    OVER_MAXIMUM("1004", "已超过最大查验量","已超过最大查验量，请提交工单咨询"),
    QUERY_NOT_STANDARD("1005", "查询发票不规范","信息有误，请核对后再查询"),
    CHECK_ANOMALY("1006", "查验异常","发票信息有误，请核对后再查询"),
    FIELD_NOT_EMPTY("1008", "字段不能为空","发票请求参数不能为空"),
    INCORRECT_LENGTH("1009", "参数长度不正确","参数长度不符合规范，确认参数，再次查验"),
    NOT_CHECK_THIS_DAY("1014", "日期当天的不能查验","日期当天的不能查验，请隔天再查"),
    NOT_CHECK_OVER_FIVE_YEAR("1015", "超过5年的不能查验","超过5年的不能查验"),
    NO_INSPECTION_AUTHOR("1020", "没有查验权限","没有查验权限，请提交工单咨询"),
    NETWORK_TIMEOUT("1021", "网络超时","税局维护升级，暂时无法查验，请提交工单咨询"),
    ;
    /**
     * 错误码
     */
    private String code;
    /**
     * 错误信息
     */
    private String msg;
    /**
     * 参考信息
     */
    private String remark;

    VerifyResultEnums(String code, String msg, String remark) {
        this.code = code;
        this.msg = msg;
        this.remark = remark;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
