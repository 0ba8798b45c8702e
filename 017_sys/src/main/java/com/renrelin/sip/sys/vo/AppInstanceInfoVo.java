/*
 * Detail view of an app instance that adds logo variants, a remark, and template and tenant IDs to
 * the inherited list fields.
 */
package com.renrelin.sip.sys.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * equals and hashCode also compare inherited fields, but the generated toString covers only the
 * fields declared here.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class AppInstanceInfoVo extends AppInstanceListInfoVo {

    @Schema(title ="应用logo")
    private String logo;

    @Schema(title ="备注")
    private String remark;

    @Schema(title ="关联租户ID")
    private Long appTemplateId;

    @Schema(title ="所属租户ID")
    private Long tenantId;

    @Schema(title ="应用logo，大图")
    private String maximumLogo;

    @Schema(title ="应用logo，小图")
    private String minimumLogo;

}
