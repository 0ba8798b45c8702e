package com.renrelin.sip.tpm.budget.domain.refund.entity;

import java.util.List;

import lombok.Data;

/**
 * 滚动预测导出的维度(组织、渠道、物料系列)
 */
@Data
public class Dimension {
    /**
     * 编码
     */
    private String code;
    /**
     * 名称
     */
    private String name;
    /**
     * 父级名称
     */
    private String parentName;
    /**
     * 本级及所有下级的编码
     */
    private List<String> codeList;
}
