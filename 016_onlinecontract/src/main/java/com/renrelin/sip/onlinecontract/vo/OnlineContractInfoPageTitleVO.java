/*
 * Holds the settings of one display column, with Lombok generating accessors, equals, hashCode and
 * toString.
 */
package com.renrelin.sip.onlinecontract.vo;

import lombok.Data;

@Data
public class OnlineContractInfoPageTitleVO {

    public OnlineContractInfoPageTitleVO(){

    }

    /**
     * Unlike the empty constructor, which leaves every field null, this one switches both tooltip
     * flags on; template stays null either way.
     */
    public OnlineContractInfoPageTitleVO(String title, String dataIndex, String key, Integer width) {
        this.width = width;
        this.title = title;
        this.dataIndex = dataIndex;
        this.key = key;
        this.showBodyCellTooltip = true;
        this.tooltipSelectable = true;
    }

    /**
     * 列名
     */
    String title;
    /**
     * 字段名
     */
    String dataIndex;

    String key;

    Integer width;

    Boolean showBodyCellTooltip;

    Boolean tooltipSelectable;

    PageTitleStyleVO template;
}
