// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.common.vo;

import lombok.Data;

/**
 * 批量操作中单条失败的信息
 */
@Data
public class ErrorInfoVo {
    private String message;
}
