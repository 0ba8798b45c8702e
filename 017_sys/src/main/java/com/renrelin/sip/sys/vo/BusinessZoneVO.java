/*
 * Business zone node for selector and tree responses, whose SelectorVO methods expose the zone's
 * ID and name as value and label.
 */
package com.renrelin.sip.sys.vo;

import com.renrelin.sip.model.SelectorVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes fields in declaration order, so inserting or reordering fields
 * changes its parameters.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(title = "业务空间")
public class BusinessZoneVO implements SelectorVO {

    @Schema(title = "id")
    private Long id;

    @Schema(title = "名称")
    private String name;

    @Schema(title = "业务空间id")
    private Long businessZoneId;

    @Schema(title = "业务空间名称")
    private String businessZoneName;

    @Schema(title = "层级")
    private Integer level;

    @Schema(title = "上级code")
    private Long parentId;

    /**
     * Nests the same type, so zones form a tree.
     */
    @Schema(title = "下级业务空间")
    private List<BusinessZoneVO> children;

    @Schema(title = "isReal")
    private Boolean isReal;

    @Schema(title = "货币种类")
    private String currencyType;

    @Schema(title = "货币种类名称")
    private String currencyTypeName;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "状态名称")
    private String statusName;

    @Schema(title = "业务范围")
    private String businessScope;

    @Override
    public String getLabel() {
        return this.businessZoneName;
    }

    @Override
    public String getValue() {
        // A null businessZoneId yields an empty string instead of "null", and 42 gives "42"; the
        // separate id field is not used.
        return this.businessZoneId != null ? String.valueOf(this.businessZoneId) : "";
    }
}
