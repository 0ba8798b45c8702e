// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.category;

import com.renrelin.mp.bc.common.api.Page;
import com.renrelin.mp.flow.api.category.dto.FlowCategoryPageDto;
import com.renrelin.mp.flow.api.category.vo.FlowCategoryListVo;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * 流程分类接口（工作流服务 flow）
 */
@FeignClient(name = "flow", contextId = "flowCategoryApi", path = "/flow/category")
public interface FlowCategoryApi {

    @PostMapping("/query")
    Page<FlowCategoryListVo> queryFlowCategory(@RequestBody FlowCategoryPageDto dto);
}
