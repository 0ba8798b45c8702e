/*
 * Holds one payment-method configuration record for querying and display, extending BaseQueryDTO
 * so the same object also carries whatever query fields the parent defines. Coded values sit
 * beside their display names, followed by tenant, soft-delete and audit fields.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Size;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * With callSuper set to true, equals and hashCode also compare the inherited BaseQueryDTO fields,
 * so two objects with identical own fields can still differ.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Schema(title ="支付方式配置")
public class DcPaymentDto extends BaseQueryDTO {
    @Schema(title ="主键")
    private Long id;

    @Schema(title ="支付方式编码")
    private String paymentCode;

    /**
     * Plural counterpart of paymentCode, so one request can carry several codes at once.
     */
    @Schema(title ="支付方式编码")
    private List<String> paymentCodes;

    @Schema(title ="支付方式名称")
    private String paymentName;

    @Schema(title ="税率")
    private String taxRateCode;

    @Schema(title ="税率")
    private String taxRateName;

    @Schema(title ="是否使用发票")
    private String useInvoice;


    @Schema(title ="是否使用发票")
    private String useInvoiceName;

    /**
     * Has no schema title or validation, unlike most fields here; statusName sits beside it as its
     * display text.
     */
    private String status;

    private String statusName;

    /**
     * 逻辑删除标识
     */
    @Schema(title ="逻辑删除标识")
    private Integer deleted;

    /**
     * 租户id
     */
    @Schema(title ="租户id")
    private Long tenantId;

    /**
     * 创建人id
    */
    @Schema(title ="创建人id")
    private Long createdUserId;

    /**
     * 创建人名称
     */
    @Size(max = 50, message = "编码长度不能超过50")
    @Schema(title ="创建人名称")
    private String createdUserName;

    /**
     *创建时间
     */
    @Schema(title ="创建时间")
    private Date createdTime;

    /**
     *修改人id
     */
    @Schema(title ="修改人id")
    private Long lastModifiedUserId;

    /**
     *修改人名称
     */
    @Size(max = 50, message = "编码长度不能超过50")
    @Schema(title ="修改人名称")
    private String lastModifiedUserName;

    /**
     * 修改时间
     */
    @Schema(title ="修改时间")
    private Date lastModifiedTime;
}
