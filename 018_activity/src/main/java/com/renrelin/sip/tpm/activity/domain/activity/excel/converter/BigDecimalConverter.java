package com.renrelin.sip.tpm.activity.domain.activity.excel.converter;

import com.renrelin.sip.tpm.guideline.converter.BigDecimalFormatConverter;

/**
 * Excel 单元格与 BigDecimal 互转：读取数值单元格或文本（可带千分位逗号），写出不带科学计数法的文本。
 * 与指引的 {@link BigDecimalFormatConverter} 同一规则，活动与项目导入模板用此名。
 */
public class BigDecimalConverter extends BigDecimalFormatConverter {
}
