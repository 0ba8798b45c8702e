/*
 * Holds one activity product's code and name.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 活动产品VO
 */
@Data
@Schema(title = "活动产品VO")
public class ActivityMaterialVO {

    @Schema(title = "产品编码")
    private String materialCode;

    @Schema(title = "产品名称")
    private String materialName;
}
