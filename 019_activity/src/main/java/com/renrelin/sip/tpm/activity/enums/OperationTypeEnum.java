/*
 * Names the steps of the financial month-end process, each with a code and a description:
 * generating accruals from POS, sell-out or shipment data, sending accruals and reverse accruals
 * to ERP, batch rollback, saving settings, and starting or ending month-end.
 */
package com.renrelin.sip.tpm.activity.enums;

public enum OperationTypeEnum {
    SEND_REVERSE_ACCRUAL_TO_ERP("sendReverseAccrualToERP", "发送上个财务段的逆向预提给ERP"),
    GENERATE_ACCRUAL_BY_POS("generateAccrualByPos", "生成基于pos的预提"),
    GENERATE_ACCRUAL_BY_SELLOUT("generateAccrualBySellout", "生成基于出货的预提"),
    GENERATE_ACCRUAL_BY_SHIPMENT("generateAccrualByShipment", "生成基于进货的预提"),
    SEND_ACCRUAL_TO_ERP("sendAccrualToERP", "发送预提数据给ERP"),
    BATCH_ROLLBACK("batchRollback", "批量回滚"),
    SAVE_FINANCIAL_PERIOD_SETTING("saveFinancialPeriodSetting", "保存月结设置"),
    START("start", "开始月结"),
    end("end", "结束月结");

    private String code;
    private String message;
    OperationTypeEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
