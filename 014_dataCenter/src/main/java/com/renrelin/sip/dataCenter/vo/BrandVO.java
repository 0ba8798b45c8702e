/*
 * Brand record passed out of the data center as a serializable tree node, with Lombok generating
 * accessors and Swagger titles describing each field; the status name is derived from the status
 * enum rather than stored.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.enums.BaseStatus;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Lombok's generated equals, hashCode and toString cover every field, including children, so each
 * call walks the whole subtree beneath this node.
 */
@lombok.Data
public class BrandVO implements Serializable {

    @Schema(title = "id")
    private Long id;

    @Schema(title = "品牌代码")
    private String brandCode;

    @Schema(title = "品牌名称")
    private String brandLocalName;

    @Schema(title = "品牌英文名称")
    private String brandEngName;

    @Schema(title = "层级")
    private Integer level;

    @Schema(title = "上级节点")
    private String parentCode;

    @Schema(title = "利润中心")
    private String profitCenter;

    @Schema(title = "状态")
    private BaseStatus status;

    @Schema(title = "状态名称")
    private String statusName;

    /**
     * Takes the place of Lombok's getter, so the name is recomputed from status on every read and
     * any value set through setStatusName is not returned; a null status yields null.
     */
    public String getStatusName() {
        return status != null ? status.getName() : null;
    }

    @Schema(title = "排序")
    private Integer sortId;

    @Schema(title = "创建人ID")
    private Long createdUserId;

    @Schema(title = "创建人名称")
    private String createdUserName;

    @Schema(title = "创建时间")
    private LocalDateTime createdTime;

    @Schema(title = "更新人ID")
    private Long lastModifiedUserId;

    @Schema(title = "更新人ID")
    private String lastModifiedUserName;

    @Schema(title = "更新时间")
    private LocalDateTime lastModifiedTime;

    @Schema(title = "租户id")
    private Long tenantId;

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

    /**
     * Holds nodes of this same type, so one object can carry a brand tree of any depth.
     */
    @Schema(title = "子节点")
    private List<BrandVO> children;
}
