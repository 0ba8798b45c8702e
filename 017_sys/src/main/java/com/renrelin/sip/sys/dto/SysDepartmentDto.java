/*
 * Carries one department's fields between layers as a serializable bean whose accessors, equals
 * and hashCode come from Lombok @Data, with @Schema titles for the API docs. Departments form a
 * tree through the parent id. No validation annotations are present, so any field may arrive null.
 */
package com.renrelin.sip.sys.dto;

import com.renrelin.sip.enums.BaseStatus;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

@Data
public class SysDepartmentDto implements Serializable {
    @Schema(title = "部门ID")
    private Long id;

    /**
     * The schema title marks this code as optional for callers to supply.
     */
    @Schema(title = "部门编码,不必填")
    private String deptCode;

    @Schema(title = "部门名称")
    private String deptName;

    @Schema(title = "部门名称EN")
    private String deptNameEN;

    @Schema(title = "父级ID")
    private Long parentId;

    @Schema(title = "状态")
    private BaseStatus status;

    @Schema(title = "retailerName")
    private String retailerName;

    @Schema(title = "RetailerNode")
    private String retailerNode;

    @Schema(title = "渠道")
    private String channel;

    @Schema(title = "价格维度")
    private String priceType;

    @Schema(title = "linkTo")
    private String linkTo;

    @Schema(title = "hierarchy code")
    private String hierarchyCode;

    @Schema(title = "sortId")
    private Integer sortId;

    @Schema(title = "levelId")
    private Integer levelId;
}
