/*
 * Holds a warning from an activity check: the message, whether it blocks, and the import rows it
 * concerns.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 活动校验预警实体
 */
@Schema(title = "活动预警校验返回实体")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ActivityCheckWarnVO {

    private String errMsg;
    private Boolean isHardControl; // 是否 硬校验
    /**
     * Hidden from the generated API schema.
     */
    @Schema(title = "excel导入时行号", hidden = true)
    private List<Integer> rowIndexList;

}
