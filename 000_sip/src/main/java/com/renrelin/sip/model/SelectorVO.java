/*
 * Contract for dropdown options that expose a display label and a submitted value.
 */
package com.renrelin.sip.model;

/**
 * 下拉选项：显示文本与值
 */
public interface SelectorVO {

    String getLabel();

    String getValue();
}
