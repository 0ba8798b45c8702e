/*
 * Serializable carrier for a product allocation rule, pairing a product with a channel, account
 * group and sold-to party, plus an allocation rate, sales volume and status, with Schema titles
 * for API docs.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.enums.BaseStatus;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 描述   产品分配规则DTO
 */
@Data
@Schema(title = "产品分配规则DTO")
public class MaterialAllocationDTO implements Serializable {
    @Schema(title = "费用大类")
    private String expenseCategory;

    @Schema(title = "产品代码")
    private String materialCode;

    @Schema(title = "产品名称")
    private String materialLocalName;

    @Schema(title = "产品类型")
    private String materialType;

    @Schema(title = "渠道")
    private String channel;

    @Schema(title = "客户组代码")
    private String accountGroupCode;

    @Schema(title = "客户组名称")
    private String accountGroupName;

    @Schema(title = "售达方代码")
    private String soldToCode;

    @Schema(title = "售达方名称")
    private String soldToLocalName;

    /**
     * Held as text, so it must be parsed before any arithmetic.
     */
    @Schema(title = "摊分比例")
    private String allocationRate;

    /**
     * A primitive double, so an unset value reads as 0.0 rather than null, unlike the other
     * fields.
     */
    @Schema(title = "销量")
    private double salesValue;
    @Schema(title = "状态")
    private BaseStatus status;

}
