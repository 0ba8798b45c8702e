/*
 * Holds one row of a project item split for occupancy views: taxed and untaxed amounts with their
 * occupied and released parts, organisation hierarchy data, product scope, and child rows of the
 * same type that form a tree. Lombok's @Data generates the accessors, except the two
 * available-amount getters, which are written by hand and recompute their value from the amount
 * fields on each call.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ProjectItemSplitOccupyVO {

    @Schema(title = "行号")
    private Long detailIndex;

    @Schema(title = "组织层级code")
    private String hierarchyCode;

    @Schema(title = "组织层级name")
    private String hierarchyName;

    @Schema(title = "含税金额")
    private BigDecimal amountWithTax;

    @Schema(title = "未税金额")
    private BigDecimal amountWithoutTax;

    @Schema(title = "已占用含税")
    private BigDecimal occupyAmountWithTax;

    @Schema(title = "已占用未税")
    private BigDecimal occupyAmountWithoutTax;

    @Schema(title = "已释放含税")
    private BigDecimal releaseAmountWithTax;

    @Schema(title = "已释放未税")
    private BigDecimal releaseAmountWithoutTax;

    // Computed from amount minus occupied and released; the stored field is ignored
    public BigDecimal getAvailableAmountWithTax() {
        // A missing base amount yields null, while a missing occupied or released amount counts as
        // zero. For example, 100 with 30 occupied and no release gives 70.
        if (null == amountWithTax) {
            return null;
        }
        return amountWithTax
                .subtract(Objects.isNull(occupyAmountWithTax) ? BigDecimal.ZERO : occupyAmountWithTax)
                .subtract(Objects.isNull(releaseAmountWithTax) ? BigDecimal.ZERO : releaseAmountWithTax);
    }

    /**
     * Same rule on the untaxed figures, computed separately from the taxed ones, so one result can
     * be null while the other is not.
     */
    public BigDecimal getAvailableAmountWithoutTax() {
        if (null == amountWithoutTax) {
            return null;
        }
        return amountWithoutTax
                .subtract(Objects.isNull(occupyAmountWithoutTax) ? BigDecimal.ZERO : occupyAmountWithoutTax)
                .subtract(Objects.isNull(releaseAmountWithoutTax) ? BigDecimal.ZERO : releaseAmountWithoutTax);
    }

    /**
     * Lombok still generates a setter for this field, but the hand-written getter above never
     * reads the stored value.
     */
    @Schema(title = "剩余可用含税")
    private BigDecimal availableAmountWithTax;

    @Schema(title = "剩余可用未税")
    private BigDecimal availableAmountWithoutTax;

    @Schema(title = "id")
    private Long id;

    @Schema(title = "父级条款id")
    private Long parentId;

    @Schema(title = "层级")
    private Integer level;

    @Schema(title = "组织层级")
    private Integer hierarchyLevel;

    /**
     * Nested rows of the same type; with parentId and level this builds the split tree, and it
     * stays null until set.
     */
    @Schema(title = "子级")
    private List<ProjectItemSplitOccupyVO> child;


    /**
     * 是否需要移除
     */
    @Schema(title = "是否需要移除")
    private Boolean needRemove; // 是否需要移除

    /**
     * 是否已释放
     */
    @Schema(title = "是否已释放")
    private Boolean isRelease; // 是否已释放

    @Schema(title = "产品范围类型")
    private String materialTagType;

    @Schema(title = "产品系列范围")
    private List<String> materialSeriesRange;

    @Schema(title = "产品系列范围")
    private List<MaterialSeriesScopeRangeVO> materialSeriesRangeList;

    @Schema(title = "产品标签范围  ")
    private List<Long> materialTag;

    @Schema(title = "公司标签")
    private List<ProjectTagVO> materialTagVO;

    @Schema(title = "产品集合")
    private List<String> materialRange;

    @Schema(title = "产品集合list")
    private List<ProjectMaterialVO> materialList;

    /**
     * Only field given a default; every other field starts as null after the no-args constructor.
     */
    @Schema(title = "是否展示***")
    private Boolean isDisplay = false;
}
