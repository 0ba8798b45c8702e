/*
 * Database entity for one budget table header column, mapped by MyBatis-Plus, plus fields marked
 * exist = false that exist only for display and validation. The static helpers work on a list of
 * headers: getHeaderList collects the labels of visible columns, getHeaderRows takes the longest
 * of them, and getSelectMap collects drop-down data. setLabel has to run on each visible header
 * before getHeaderRows, since that method reads the size of every label.
 */
package com.renrelin.sip.tpm.budget.domain.budgetTable.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * @description: 预算表表头对象
 **/
@Data
@Builder
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@TableName("budget_table_header")
@AllArgsConstructor
public class BudgetTableHeader extends BaseEntity {
    /**
     * 所属sheet页签名称
     */
    private String templateSheetName;
    /**
     * 对应标准字段code
     */
    private String objectField;
    /**
     * 编码
     */
    private String code;
    /**
     * 名称
     */
    private String name;
    /**
     * 表头显示列表，首项为标准字段，其后为各级维度名称
     */
    @TableField(exist = false)
    private List<String> label;
    /**
     * 排序序号
     */
    private Integer sortId;
    /**
     * 宽度 px
     */
    private Integer width;
    /**
     * 是否固定
     */
    private Boolean fixed = false;
    /**
     * 是否隐藏
     */
    private Boolean hidden = false;
    /**
     * 是否选择
     */
    private Boolean isSelector = true;
    /**
     * 是否锁定
     */
    @TableField(exist = false)
    private Boolean locked = false;
    /**
     * 数值格式化
     */
    private String dataFormat;
    /**
     * 公式计算字段
     */
    private String formula;
    /**
     * 下拉选择数据
     */
    @TableField(exist = false)
    private List<String> selectorData;
    /**
     * 校验约束
     */
    @TableField(exist = false)
    private String validationConstraint;

    /**
     * 下拉选择数据数量，未设置时取下拉选择数据的条数
     */
    @TableField(exist = false)
    private Integer selectorDataSize;

    /**
     * 是否分配维度
     */
    @TableField(exist = false)
    private Boolean isAllocationDimension;
    /**
     * 是否GS维度
     */
    @TableField(exist = false)
    private Boolean isGsDimension;
    /**
     * 是否必填
     */
    @TableField(exist = false)
    private Boolean isRequired;

    public Boolean getFixed() {
        return fixed != null ? fixed : false;
    }


    public Boolean getHidden() {
        return hidden != null ? hidden : false;
    }

    public Boolean getLocked() {
        return locked != null ? locked : false;
    }


    /**
     * An explicitly set size wins over the list size. With neither set the result is 0, not null.
     */
    public Integer getSelectorDataSize() {
        if (this.selectorDataSize != null) {
            return this.selectorDataSize;
        }
        if (this.selectorData != null) {
            return this.selectorData.size();
        }
        return 0;
    }

    /**
     * Order follows the input list. Hidden columns are dropped, so positions are not the same as
     * sortId values.
     */
    public static List<List<String>> getHeaderList(List<BudgetTableHeader> budgetTableHeaderList) {
        return budgetTableHeaderList.stream()
                .filter(item -> !item.getHidden())
                .map(BudgetTableHeader::getLabel)
                .collect(Collectors.toList());
    }

    public static Integer getHeaderRows(List<BudgetTableHeader> budgetTableHeaderList) {

        // Labels include objectField, so names "A,B" give a label of 3 entries. With no visible
        // headers the result is 1.
        return getHeaderList(budgetTableHeaderList).stream().mapToInt(List::size).max().orElse(1);
    }

    public static Map<Integer, List<String>> getSelectMap(List<BudgetTableHeader> budgetTableHeaderList) {
        // Keyed by sortId. If two columns share a sortId, the first one's data is kept.
        return budgetTableHeaderList.stream()
                .filter(item -> !item.getHidden())
                .filter(item -> item.getSelectorData() != null)
                .collect(Collectors.toMap(BudgetTableHeader::getSortId, BudgetTableHeader::getSelectorData, (v1, v2) -> v1));
    }

    /**
     * 按表头行数生成标签，维度名称不足时以最后一个补齐
     */
    public void setLabel(Integer headerRows, String dimensionName) {
        this.label = new ArrayList<>();
        // objectField always comes first, so the label has headerRows + 1 entries.
        label.add(0, this.objectField);
        // An empty dimensionName splits to one empty string, which then fills every level.
        List<String> originalList = Arrays.asList(dimensionName.split(","));
        if (originalList.size() == headerRows) {
            label.addAll(originalList);
        } else {
            // With headerRows 3, "A,B" becomes A,B,B and "A,B,C,D" is cut to A,B,C.
            label.addAll(IntStream.range(0, headerRows)
                    .mapToObj(i -> i < originalList.size() ? originalList.get(i) : originalList.get(originalList.size() - 1))
                    .collect(Collectors.toList())
            );
        }
    }
}
