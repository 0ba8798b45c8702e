/*
 * Describes one table column header sent as JSON, with nested children for grouped headers.
 * Jackson leaves out sort entirely, drops fixed, template and component when empty, and drops
 * disabled, required and props when null. The init methods fill in number-formatting settings
 * after construction.
 */
package com.renrelin.sip.tpm.budget.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * @Classname BudgetPageTitleVO
 * @Description 预算页面标题对象
 */
@Data
public class BudgetPageTitleVO {
    /**
     * Excluded from JSON output, so sort can only matter to server-side handling of the column
     * list.
     */
    @JsonIgnore
    Integer sort;
    String title;
    String dataIndex;
    String key;
    String align;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    String fixed;
    Integer width;
    String dynamic;
    String dimension;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    Map<String,String> template;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    Boolean disabled;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    String component;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    Boolean required;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    Map<String,String> props;
    /**
     * Holds the same type, so headers can nest sub-columns to any depth.
     */
    List<BudgetPageTitleVO> children;



    /**
     * Returns this so it can be chained after construction; the other two init methods return
     * void.
     */
    public BudgetPageTitleVO initTemplate(){
        Map<String,String> map=new HashMap<>();
        map.put("mode","numFormat");
        map.put("style","thousandth");
        this.template=map;
        return this;
    }

    public void initComponent(){
        this.component="InputNumber";
    }

    /**
     * Stores two JavaScript source strings under the formatter and parser keys; Java only passes
     * them through as text.
     */
    public void initProps(){
        Map<String,String> map=new HashMap<>();
        map.put("formatter","function(e){if(!e)return\"\";const t=`${e}`,a=`${Math.trunc(e)}`.replace(/(d{1,3})(?=(d{3})+(?:$|.))/g,\"$1,\");return t.indexOf(\".\")>-1?`${a}.${t.split(\".\")[1]}`:a}");
        map.put("parser","e=>e.replace(/$s?|(,*)/g,'')");
        this.props=map;
    }

    /**
     * Jackson exposes this getter as a separate hidden property that carries the same value as
     * disabled.
     */
    public Boolean getHidden() {
        return disabled;
    }

    public BudgetPageTitleVO() {

    }

    /**
     * Centers the column and sets width to 125; every other field stays null, so the null- or
     * empty-excluded ones are left out of the JSON.
     */
    public BudgetPageTitleVO(String title, String dataIndex, String key) {
        this.title=title;
        this.align="center";
        this.dataIndex=dataIndex;
        this.key=key;
        this.width=125;

    }
}
