/*
 * One execution image attached to an activity execution row, given by its address, source and a
 * link flag.
 */
package com.renrelin.sip.closure.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
public class ActivityExecuteImageSaveDTO {

    @Schema(title = "执行图片id，已有执行图片时传入")
    private Long id;

    @Schema(title = "执行图片地址")
    private String displayImageUrl;

    @Schema(title = "数据来源")
    private String dataSource;

    @Schema(title = "是否关联")
    private Boolean flag;
}
