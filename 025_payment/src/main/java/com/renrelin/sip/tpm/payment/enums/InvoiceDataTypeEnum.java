/*
 * Lists invoice kinds, each with a type key, the label expected from recognition and a longer
 * label used for verification. Two static checks sort type keys into groups by membership in fixed
 * lists. getTypeByMessage turns a recognized label back into a type key, falling back to the
 * ordinary invoice key when no label matches.
 */
package com.renrelin.sip.tpm.payment.enums;

import java.util.List;

/**
 * 单据类型枚举
 */
public enum InvoiceDataTypeEnum {
    NORMAL_INVOICE("normal_invoice", "普通发票","增值税普通发票"),
    SPECIAL_VAT_INVOICE("special_vat_invoice", "专用发票","增值税专用发票"),
    ELEC_NORMAL_INVOICE("elec_normal_invoice", "电子普通发票","增值税普通发票（电子）"),
    ROLL_NORMAL_INVOICE("roll_normal_invoice", "增值税普通发票（卷式）","增值税普通发票（卷式）"),
    ELEC_SPECIAL_VAT_INVOICE("elec_special_vat_invoice", "电子专用发票","增值税电子专用发票"),
    TOLL_ELEC_NORMAL_INVOICE("toll_elec_normal_invoice", "通行费电子普票","通行费增值税电子普通发票"),
    BLOCKCHAIN_INVOICE("blockchain_invoice", "区块链发票","区块链电子发票（目前仅支持深圳地区）"),
    ELEC_INVOICE_SPECIAL("elec_invoice_special", "电子发票(专用发票)","全电发票（专用发票）"),
    ELEC_INVOICE_NORMAL("elec_invoice_normal", "电子发票(普通发票)","全电发票（普通发票）"),
    SPECIAL_FREIGHT_TRANSPORT_INVOICE("special_freight_transport_invoice", "货运运输业增值税专用发票","货运运输业增值税专用发票"),
    MOTOR_VEHICLE_INVOICE("motor_vehicle_invoice", "机动车销售发票","机动车销售发票"),
    USED_VEHICLE_INVOICE("used_vehicle_invoice", "二手车销售发票","二手车销售发票"),
    ;

    private final String type;
    private final String recognizeMessage;
    private final String verificationMessage;

    InvoiceDataTypeEnum(String type, String recognizeMessage, String verificationMessage) {
        this.type = type;
        this.recognizeMessage = recognizeMessage;
        this.verificationMessage = verificationMessage;
    }

    /**
     * 判断未含税金额结果
     */
    public static Boolean getVerificationWithOutTaxAmountByType(String invoiceType) {
        // True only for the four keys listed, e.g. "special_vat_invoice" gives true and
        // "normal_invoice" false; a null key throws NullPointerException, since a List.of list
        // rejects null in contains.
        List<String> withTaxAmountType = List.of(
                InvoiceDataTypeEnum.SPECIAL_VAT_INVOICE.getType(),
                InvoiceDataTypeEnum.ELEC_SPECIAL_VAT_INVOICE.getType(),
                InvoiceDataTypeEnum.SPECIAL_FREIGHT_TRANSPORT_INVOICE.getType(),
                InvoiceDataTypeEnum.MOTOR_VEHICLE_INVOICE.getType()
        );
        return withTaxAmountType.contains(invoiceType);
    }
    /**
     * 判断含税金额结果
     */
    public static Boolean getVerificationWithTaxAmountByType(String invoiceType) {
        // Only the two fully electronic kinds pass here, so no key is true for both this check and
        // the one above.
        List<String> withTaxAmountType = List.of(
                InvoiceDataTypeEnum.ELEC_INVOICE_SPECIAL.getType(),
                InvoiceDataTypeEnum.ELEC_INVOICE_NORMAL.getType()

        );
        return withTaxAmountType.contains(invoiceType);
    }

    public static String getTypeByMessage(String recognizeMessage) {
        // Exact, case-sensitive match on the recognition label in declaration order; equals is
        // called on the constant's label, so a null argument never matches.
        for (InvoiceDataTypeEnum type : InvoiceDataTypeEnum.values()) {
            if (type.recognizeMessage().equals(recognizeMessage)) {
                return type.getType();
            }
        }
        // Any unmatched label, null included, yields "normal_invoice" rather than null, so a
        // caller cannot tell an unknown label from a real match on that kind.
        return InvoiceDataTypeEnum.NORMAL_INVOICE.getType();
    }

    public String getType() {
        return type;
    }

    public String recognizeMessage() {
        return recognizeMessage;
    }

    public String verificationMessage() {
        return verificationMessage;
    }
}
