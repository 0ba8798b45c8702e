// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.common.vo;

import java.util.Map;

import lombok.Data;

/**
 * 批量操作结果：失败的任务id → 失败信息（全部成功时为空）
 */
@Data
public class BatchActionResultVo {
    private Map<Long, ErrorInfoVo> errorInfoMap;
}
