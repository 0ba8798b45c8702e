/*
 * Carries one corporate bill record for synchronization as a Bean Validation–annotated payload,
 * which a caller must validate explicitly, for example through @Valid, before the constraints take
 * effect. Every String field must be non-blank, and the Boolean and BigDecimal fields must be
 * non-null.
 */
package com.renrelin.sip.tpm.payment.dto.ssc;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString over all fields. The constraints only
 * check presence: amounts may be negative or zero, and nothing requires nottaxamount plus
 * taxamount to equal amount. The createtime, isPay and isDiscount values are free-form Strings, so
 * any non-blank text passes, such as "yes" for isPay.
 */
@Data
@Schema(title ="SSC_TPM对公单同步数据")
public class SscTpmPublicBillSyncDataDTO implements Serializable{

    /**编号：单据编号*/
    @NotBlank(message = "单据编号不能为空")
    @Schema(title ="单据编号")
    private String number;

    /**申请人编码*/
    @NotBlank(message = "申请人编码不能为空")
    @Schema(title ="申请人编码")
    private String applierNumber;

    /**公司编码*/
    @NotBlank(message = "公司编码不能为空")
    @Schema(title ="公司编码")
    private String orgNumber;

    /**单据类型*/
    @NotBlank(message = "单据类型不能为空")
    @Schema(title ="单据类型")
    private String billType;

    /**主题*/
    @NotBlank(message = "主题不能为空")
    @Schema(title ="主题")
    private String theme;

    /**是否签收*/
    @NotNull(message = "是否签收不能为空")
    @Schema(title ="是否签收")
    private Boolean sign;

    /**币别编码*/
    @NotBlank(message = "币别编码不能为空")
    @Schema(title ="币别编码")
    private String currencyNumber;

    /**金额*/
    @NotNull(message = "金额不能为空")
    @Schema(title ="金额")
    private BigDecimal amount;

    /**人民币金额*/
    @NotNull(message = "人民币金额不能为空")
    @Schema(title ="人民币金额")
    private BigDecimal rmbamount;

    /**不含税金额*/
    @NotNull(message = "不含税金额不能为空")
    @Schema(title ="不含税金额")
    private BigDecimal nottaxamount;

    /**税额*/
    @NotNull(message = "税额不能为空")
    @Schema(title ="税额")
    private BigDecimal taxamount;

    /**供应商名称*/
    @NotBlank(message = "供应商名称不能为空")
    @Schema(title ="供应商名称")
    private String suppliername;

    /**创建时间*/
    @NotBlank(message = "创建时间不能为空")
    @Schema(title ="创建时间")
    private String createtime;

    /**流程节点ID*/
    @NotBlank(message = "流程节点ID不能为空")
    @Schema(title ="流程节点ID")
    private String processId;

    /**OA表单地址*/
    @NotBlank(message = "OA表单地址不能为空")
    @Schema(title ="OA表单地址")
    private String url;

    /**费用类型*/
    @NotBlank(message = "费用类型不能为空")
    @Schema(title ="费用类型")
    private String expendType;

    /**是否支付*/
    @NotBlank(message = "是否支付不能为空")
    @Schema(title ="是否支付")
    private String isPay;

    /**是否折扣*/
    @NotBlank(message = "是否折扣不能为空")
    @Schema(title ="是否折扣")
    private String isDiscount;
}
