// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.category.vo;

import lombok.Data;

/**
 * 流程分类
 */
@Data
public class FlowCategoryListVo {
    private Long id;
}
