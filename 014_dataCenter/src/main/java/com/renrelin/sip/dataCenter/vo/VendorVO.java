/*
 * Vendor data object with code, name, supply type, customer, bank details, status and business
 * unit. Lombok generates accessors, equals, hashCode and toString, and Swagger titles label each
 * field in the API docs.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseOtherFieldVO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "供应商信息")
public class VendorVO extends BaseOtherFieldVO {
    @Schema(title = "供应商代码")
    private String vendorCode;

    @Schema(title = "供应商名称")
    private String vendorName;

    @Schema(title = "供货类型")
    private String vendorType;

    @Schema(title = "供货类型名称")
    private String vendorTypeName;

    @Schema(title = "客户代码")
    private String customerCode;

    @Schema(title = "客户名称")
    private String customerName;

    @Schema(title = "银行代码")
    private String bankCode;

    @Schema(title = "银行名称")
    private String bankName;

    @Schema(title = "银行账户")
    private String bankAccount;

    @Schema(title = "银行支行")
    private String bankBranch;

    @Schema(title = "银行所在城市")
    private String bankCity;
    /**
     * Status is held both as the BaseStatus enum and as the separate statusName string, and
     * nothing here keeps the two in step.
     */
    @Schema(title = "状态")
    private BaseStatus status;

    @Schema(title = "状态")
    private String statusName;

    @Schema(title = "业务单元名称")
    private String businessZoneName;
}
