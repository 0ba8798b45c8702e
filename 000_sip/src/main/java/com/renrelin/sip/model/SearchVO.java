/*
 * Contract for objects that expose a code and a name for searching.
 */
package com.renrelin.sip.model;

/**
 * 可搜索对象：搜索编码与名称
 */
public interface SearchVO {

    String getSearchCode();

    String getSearchName();
}
