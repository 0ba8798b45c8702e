// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.instance.dto;

import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 流程实例扩展字段（业务数据，供任务列表查询过滤与展示）
 */
@Data
public class FlowInstanceExtDto {
    private String extStringField1;
    private String extStringField2;
    private String extStringField3;
    private String extStringField4;
    private String extStringField5;
    private String extStringField6;
    private String extStringField7;
    private String extStringField8;
    private String extStringField10;
    private Long extLongField1;
    private Long extLongField2;
    private Long extLongField3;
    private Long extLongField5;
    private Date extDateField1;
    private Date extDateField2;
    private Date extDateField3;
    /**
     * 数组扩展字段：key → 值列表
     */
    private Map<String, List<String>> extArrayFields;
}
