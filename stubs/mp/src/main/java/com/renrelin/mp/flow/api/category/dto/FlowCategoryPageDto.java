// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.category.dto;

import lombok.Data;

/**
 * 流程分类查询条件
 */
@Data
public class FlowCategoryPageDto {
    /**
     * 分类编码或名称
     */
    private String codeName;
}
