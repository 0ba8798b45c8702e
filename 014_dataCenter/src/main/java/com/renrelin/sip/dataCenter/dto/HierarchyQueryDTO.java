/*
 * Holds optional criteria for querying organisation nodes by id, code, name, level, parent code or
 * a list of codes, plus a chain-ordering flag; Lombok supplies accessors, equality and an
 * all-fields constructor alongside two narrower ones.
 */
package com.renrelin.sip.dataCenter.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * @Description: 查询条件dto
 */
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@Data
@Schema(title = "组织查询DTO")
@AllArgsConstructor
public class HierarchyQueryDTO implements Serializable {

    @Schema(title = "id")
    private Long id;
    @Schema(title = "组织编码")
    private String hierarchyCode;
    @Schema(title = "组织名称")
    private String hierarchyName;
    @Schema(title = "层级")
    private Integer level;
    @Schema(title = "父级code")
    private String parentCode;
    @Schema(title = "组织编码")
    private List<String> hierarchyCodes;
    @Schema(title = "是否链路排序")
    private Boolean isChainOrder;

    /**
     * Sets only the code list; every other criterion stays null.
     */
    public HierarchyQueryDTO(List<String> hierarchyCodes) {
        this.hierarchyCodes = hierarchyCodes;
    }

    /**
     * Sets the single-node criteria; hierarchyCodes and isChainOrder stay null.
     */
    public HierarchyQueryDTO(Long id, String hierarchyCode, String hierarchyName, Integer level, String parentCode) {
        this.id = id;
        this.hierarchyCode = hierarchyCode;
        this.hierarchyName = hierarchyName;
        this.level = level;
        this.parentCode = parentCode;
    }
}
