/*
 * Holds one code and name pair used as product-range drop-down data in an import template.
 */
package com.renrelin.sip.contract.vo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 导入模板中产品范围下拉数据
 */
@Data
@AllArgsConstructor
public class MaterialSeriesExcelVO {

    private String code;

    private String name;
}
