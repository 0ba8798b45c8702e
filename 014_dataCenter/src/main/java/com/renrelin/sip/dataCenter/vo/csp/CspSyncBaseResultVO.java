/*
 * Records a full sync of base category data: the builder defaults to an empty map from failed
 * source id to reason and zero saved/updated and deleted counts. The factory marks a whole id list
 * as failed with one reason.
 */
package com.renrelin.sip.dataCenter.vo.csp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 全量同步基础类别表返回
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CspSyncBaseResultVO {

    /**
     * 失败的id
     */
    @Builder.Default
    private Map<String, String> failMap = new HashMap<>();

    /**
     * 新增或修改个数
     */
    @Builder.Default
    private Integer saveOrUpdateCount = 0;
    /**
     * 删除个数
     */
    @Builder.Default
    private Integer deleteCount = 0;

    public static CspSyncBaseResultVO fail(List<String> sourceIds, String failReason) {
        CspSyncBaseResultVO cspSyncBaseResultVO = new CspSyncBaseResultVO();
        // Every id maps to the same reason, e.g. ["a","b"] with "timeout" gives {a=timeout,
        // b=timeout}. A duplicate id throws IllegalStateException, and a null reason throws
        // NullPointerException.
        cspSyncBaseResultVO.setFailMap(sourceIds.stream().collect(Collectors.toMap(Function.identity(), s -> failReason)));
        return cspSyncBaseResultVO;
    }

}
