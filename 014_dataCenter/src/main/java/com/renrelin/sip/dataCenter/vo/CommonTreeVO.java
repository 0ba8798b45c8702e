/*
 * Flat holder for one path through a tree of up to six levels. Each level, from 0 to 5, is a code
 * and name pair, and Lombok @Data generates the accessors, equals, hashCode and toString.
 */
package com.renrelin.sip.dataCenter.vo;

import lombok.Data;

/**
 * 公共树形结构VO
 */
@Data
public class CommonTreeVO {

    private String key;

    /**
     * 0级别编码
     */
    private String l0Code;
    /**
     * 0级别名称
     */
    private String l0Name;
    /**
     * 1级别编码
     */
    private String l1Code;
    /**
     * 1级别名称
     */
    private String l1Name;

    /**
     * 2级别编码
     */
    private String l2Code;
    /**
     * 2级别名称
     */
    private String l2Name;

    /**
     * 3级别编码
     */
    private String l3Code;
    /**
     * 3级别名称
     */
    private String l3Name;

    /**
     * 4级别编码
     */
    private String l4Code;
    /**
     * 4级别名称
     */
    private String l4Name;

    /**
     * 5级别编码
     */
    private String l5Code;
    /**
     * 5级别名称
     */
    private String l5Name;
}
