/*
 * Holds a mid-level category's code and name pair; Lombok @Data generates accessors, equals,
 * hashCode and toString.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
* 功能描述 ： 品类中类VO
*/
@Data
@Schema(title = "品类中类VO")
public class DcSapMaterialCatgMidVO {
    @Schema(title = "品类中类编码")
    private String catgMidCode;

    @Schema(title = "品类中类名称")
    private String catgMidName;

}
