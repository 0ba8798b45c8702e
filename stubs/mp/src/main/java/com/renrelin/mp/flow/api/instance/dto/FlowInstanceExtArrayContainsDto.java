// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.instance.dto;

import java.util.List;

import lombok.Data;

/**
 * 数组扩展字段过滤：实例的 extArrayFields[key] 含有 values 中任一值
 */
@Data
public class FlowInstanceExtArrayContainsDto {
    private String key;
    private List<String> values;
}
