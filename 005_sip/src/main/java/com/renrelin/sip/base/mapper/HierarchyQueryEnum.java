package com.renrelin.sip.base.mapper;

/**
 * 层级查询枚举
 */
public enum HierarchyQueryEnum {
    /**
     * 子代
     */
    DESCENDANT,
    /**
     * 祖代
     */
    ANCESTOR,
    /**
     * 子代和祖代
     */
    ALL
}
