/*
 * Holds one payment type as a code-and-name pair, with Lombok-generated accessors.
 */
package com.renrelin.sip.tpm.activity.vo;

import lombok.Data;

@Data
public class ProjectPaymentTypeVo {


    /**
     * 付款类型Code
     */
    private String paymentTypeCode;

    /**
     * 付款类型名称
     */
    private String paymentTypeName;

}
