/*
 * One material belonging to a display type, nested in the display type response list; Lombok
 * supplies the accessors.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 陈列类型物料返回对象
 */
@Data
@Schema(title = "陈列物料")
public class DisplayTypeMaterialVO {

    @Schema(title = "物料code")
    private String materialCode;

    @Schema(title = "物料名")
    private String materialName;

    /**
     * Unit of measure, kept as free text.
     */
    @Schema(title = "单位")
    private String unit;

}
