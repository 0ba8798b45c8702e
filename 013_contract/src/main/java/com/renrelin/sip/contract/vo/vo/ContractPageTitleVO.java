/*
 * Describes one column of a table header, where children nest further columns to form a header
 * tree. The two short constructors build a centred, enabled column. The hidden flag reported to
 * callers mirrors the disabled field.
 */
package com.renrelin.sip.contract.vo.vo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data@AllArgsConstructor@NoArgsConstructor
public class ContractPageTitleVO{
    /**
     * title 标题, dataIndex 下标, key 渲染key
     */
    String title;
    String dataIndex;
    String key;
    String align;
    String fixed;
    Integer width;
    String dynamic;
    String dimension;
    Boolean disabled;
    List<ContractPageTitleVO> children;

    /**
     * Returns the disabled value, so a column reports itself hidden exactly when it is disabled.
     */
    public Boolean getHidden() {
        return this.disabled;
    }

    public Boolean getDisabled() {
        return this.disabled;
    }

    /**
     * Sets the width to 150 and leaves fixed, dynamic, dimension and children null.
     */
    public ContractPageTitleVO(String title, String dataIndex, String key) {
        this.width=150;
        this.title = title;
        this.align = "center";
        this.dataIndex = dataIndex;
        this.key = key;
        this.disabled=false;
    }

    public ContractPageTitleVO(String title, String dataIndex, String key,Integer width) {
        this.width=width;
        this.title = title;
        this.align = "center";
        this.dataIndex = dataIndex;
        this.key = key;
        this.disabled=false;
    }

}
