/*
 * Carries the filter criteria for querying prepayment documents, adding fields such as fiscal
 * year, document and clause numbers, parties and cost center to BaseQueryDTO. Only a no-argument
 * constructor is generated, so callers fill it through the Lombok setters. Clause numbers can be
 * given singly or as a list.
 */
package com.renrelin.sip.tpm.payment.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 预付单对象dto
 */
@EqualsAndHashCode(callSuper = true)
@Data
@NoArgsConstructor
public class PaymentInAdvanceQuery extends BaseQueryDTO {

    /**
     * 财年
     */
    @Schema(title = "财年")
    private String fiscalYear;

    /**
     * 预付单号
     */
    @Schema(title = "预付单号")
    private String paymentCode;

    /**
     * 预付单条款号
     */
    @Schema(title = "预付单条款号")
    private String paymentItemCode;

    /**
     * 售达方编码
     */
    @Schema(title = "售达方编码")
    private String soldToCode;

    /**
     * 供应商编码
     */
    @Schema(title = "供应商编码")
    private String vendorCode;

    /**
     * 成本中心
     */
    @Schema(title = "成本中心")
    private String costCenterSearch;

    /**
     * 业务类型
     */
    @Schema(title = "业务类型")
    private String businessType;

    /**
     * Holds the creator's user id, the only numeric filter here. As a boxed Long it can stay null
     * when unset.
     */
    @Schema(title = "创建人id")
    private Long createdUserId;


    /**
     * 预付款单条款号List
     */
    @Schema(title = "预付款单条款号")
    private List<String> paymentItemCodes;

}
