/*
 * Carries one customer account group, with Swagger schema titles describing each field for API
 * documentation. Lombok generates accessors, toString, a no-arg constructor, and equality and
 * hashing over every field, id included.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.enums.BaseStatus;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Schema(title = "客户组DTO")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class AccountGroupDTO implements Serializable {

    /**
     * Part of equals and hashCode like every other field, so changing any field after storing the
     * object in a hash-based set or map breaks lookup.
     */
    @Schema(title = "客户组id")
    private Long id;

    @Schema(title = "客户组代码")
    private String accountGroupCode;

    @Schema(title = "客户组名称")
    private String accountGroupLocalName;

    @Schema(title = "客户组英文名称")
    private String accountGroupEngName;

    @Schema(title = "客户组类型")
    private String accountGroupType;

    @Schema(title = "入账客户代码")
    private String hqSoldToCode;

    @Schema(title = "入账客户名称")
    private String hqSoldToName;

    @Schema(title = "渠道代码")
    private String channelCode;

    @Schema(title = "渠道名称")
    private String channelName;

    @Schema(title = "供货类型")
    private String supplyType;

    /**
     * Typed as the BaseStatus enum, unlike the other fields, which are all Long or String.
     */
    @Schema(title = "状态")
    private BaseStatus status;

    @Schema(title = "预留字段1")
    private String otherField1;

    @Schema(title = "预留字段2")
    private String otherField2;

    @Schema(title = "预留字段3")
    private String otherField3;

    @Schema(title = "预留字段4")
    private String otherField4;

    @Schema(title = "预留字段5")
    private String otherField5;

    @Schema(title = "预留字段6")
    private String otherField6;

}
