package com.renrelin.sip.tpm.activity.enums;

/**
 * 调整字段类型标记接口，AdjustFieldTypeEnum 实现
 */
public interface AdjustFieldType {
}
