/*
 * Carries a supplier's bank-view data as a serializable query object; Lombok generates its
 * accessors, and its equals and hashCode also compare the fields inherited from BaseQueryDTO.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @description: 供应商银行视图传输类
 **/
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "供应商-银行视图DTO")
public class DcSapSupplierBankViewDTO extends BaseQueryDTO implements Serializable {
    /**
     * A boxed Long, so it stays null when unset rather than defaulting to zero.
     */
    @Schema(title = "主键id")
    private Long id;

    @Schema(title = "供应商编码")
    private String supplierCode;

    @Schema(title = "国家编码")
    private String countryCode;

    @Schema(title = "国家名称")
    private String countryName;

    @Schema(title = "银行代码")
    private String bankCode;

    @Schema(title = "银行账号")
    private String bankAccountNumber;

    @Schema(title = "银行名称")
    private String bankName;
}
