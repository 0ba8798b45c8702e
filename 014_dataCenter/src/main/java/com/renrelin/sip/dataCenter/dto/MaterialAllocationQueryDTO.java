/*
 * Holds the search criteria for product allocation listings: text filters on expense category,
 * product, channel, customer group and sold-to party, plus a status, added to the fields inherited
 * from BaseQueryDTO. Lombok generates the accessors.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 产品分配查询DTO
 **/
@Data
@Schema(title = "产品分配查询DTO")
@EqualsAndHashCode(callSuper = true)
public class MaterialAllocationQueryDTO extends BaseQueryDTO {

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
     * Typed as the BaseStatus enum, so only its declared constants can be bound.
     */
    @Schema(title = "状态")
    private BaseStatus status;

}
