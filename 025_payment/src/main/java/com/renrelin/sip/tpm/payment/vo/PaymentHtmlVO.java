/*
 * Flat Lombok bean of payment summary values; with no parent class, equality covers only its own
 * fields.
 */
package com.renrelin.sip.tpm.payment.vo;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class PaymentHtmlVO {
    private String type;                //类型
    private String no;                  //编号
    private BigDecimal withoutTaxAmount;//总金额（不含税）
    private BigDecimal withTaxAmount;   //总金额（含税）
    private String customer;            //经销商名称
    private String createdUserName;     //创建人
    /**
     * Held as text rather than a date type, so no format is checked here.
     */
    private String createdTime;         //创建时间
    private String isCompliance;        //合规（任务新增是否合规）
}
