/*
 * Outcomes of invoice recognition, each pairing a type string equal to its name with a numeric
 * code and a description; no lookup by type or code exists here.
 */
package com.renrelin.sip.tpm.payment.enums;

/**
 * 发票识别结果：type 与 code 成对出现(DONE 200，WARNING 300，ERROR 500)
 */
public enum RecognitionTypeEnum {
    DONE("DONE", 200, "识别成功"),
    WARNING("WARNING", 300, "发票重复"),
    ERROR("ERROR", 500, "识别失败");

    private final String type;
    private final Integer code;
    private final String desc;

    RecognitionTypeEnum(String type, Integer code, String desc) {
        this.type = type;
        this.code = code;
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public Integer getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
