package com.renrelin.sip.contract.vo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 导入模板中产品标签下拉数据
 */
@Data
@AllArgsConstructor
public class TagExcelVO {

    /** 标签类型名称 */
    private String tagType;

    /** 标签名称 */
    private String tagName;
}
