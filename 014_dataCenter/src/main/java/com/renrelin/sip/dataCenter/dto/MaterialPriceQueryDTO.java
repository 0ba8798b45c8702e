/*
 * Holds the criteria for a material price query: code and name pairs for material, organization,
 * channel, dealer and account group, lists of several dealer or account group codes, and an
 * effective date. Lombok generates accessors, and equals and hashCode also compare the fields
 * inherited from BaseQueryDTO.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @Description: 产品价格查询DTO
 *  
 */
@Schema(title = "产品价格查询DTO")
@Data
@EqualsAndHashCode(callSuper = true)
public class MaterialPriceQueryDTO extends BaseQueryDTO implements Serializable {

    @Schema(title = "产品代码")
    private String materialCode;

    @Schema(title = "产品名称")
    private String materialName;

    @Schema(title = "组织code")
    private String hierarchyCode;

    @Schema(title = "组织名称")
    private String hierarchyName;

    @Schema(title = "渠道code")
    private String channelCode;

    @Schema(title = "渠道")
    private String channelName;

    @Schema(title = "经销商code")
    private String customerCode;

    @Schema(title = "经销商")
    private String customerName;

    @Schema(title = "客户组编码")
    private String accountGroupCode;

    @Schema(title = "客户组名称")
    private String accountGroupName;

    /**
     * Separate from the single accountGroupCode, so both can be set at once.
     */
    @Schema(title = "客户组编码数组")
    private List<String> accountGroupCodeList;

    @Schema(title = "经销商code数组")
    private List<String> customerCodeList;

    /**
     * LocalDate carries only a calendar day, with no time of day or zone.
     */
    @Schema(title = "生效时间")
    private LocalDate effectiveDate;

}
