/*
 * Holds one column definition for a front-end table: its title, bound field, key, alignment, fixed
 * side, width, flags and nested child columns. Lombok generates the remaining accessors and the
 * all-argument and no-argument constructors. The two hand-written constructors cover the common
 * case and leave fixed, dynamic, dimension and children null.
 */
package com.renrelin.sip.contract.vo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 组件ag-table - columns 属性 VO
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ContractPageTitleVO {

    /**
     * 字段中文标题
     */
    String title;

    /**
     * 字段名
     */
    String dataIndex;

    /**
     * 字段key值唯一
     */
    String key;

    /**
     * 对齐方式
     */
    String align;

    /**
     * left固定左侧
     */
    String fixed;

    /**
     * 字段的宽度
     */
    Integer width;

    /**
     * 前端列行转列标志
     */
    String dynamic;

    /**
     * 维度
     */
    String dimension;

    /**
     * 是否携带disabled
     */
    Boolean disabled;

    /**
     * 子列数据集合
     */
    List<ContractPageTitleVO> children;

    /**
     * Reads the disabled field, so the bean property hidden always carries the same value as
     * disabled.
     */
    public Boolean getHidden() {
        return disabled;
    }

    public Boolean getDisabled() {
        return disabled;
    }

    /**
     * Sets the defaults: width 150, centred alignment and not disabled.
     */
    public ContractPageTitleVO(String title, String dataIndex, String key) {
        this.width = 150;
        this.title = title;
        this.align = "center";
        this.dataIndex = dataIndex;
        this.key = key;
        this.disabled = false;
    }

    /**
     * Uses the same defaults, except that the caller supplies the width; a null width stays null.
     */
    public ContractPageTitleVO(String title, String dataIndex, String key, Integer width) {
        this.width = width;
        this.title = title;
        this.align = "center";
        this.dataIndex = dataIndex;
        this.key = key;
        this.disabled = false;
    }
}
