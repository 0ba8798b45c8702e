/*
 * Holds a major category's code and name pair; Lombok @Data generates accessors, equals, hashCode
 * and toString.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
* 功能描述 ： 品类大类VO
*/
@Data
@Schema(title = "品类大类VO")
public class DcSapMaterialCatgMajVO {
    @Schema(title = "品类大类编码")
    private String catgMajCode;

    @Schema(title = "品类大类名称")
    private String catgMajName;

}
