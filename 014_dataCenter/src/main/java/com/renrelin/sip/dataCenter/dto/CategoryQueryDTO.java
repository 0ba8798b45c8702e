/*
 * Carries category query parameters: a category's id, code, names, level and parent code, without
 * status, sort order or reserved fields, with Lombok-generated accessors.
 */
package com.renrelin.sip.dataCenter.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

/**
* 类描述：品类查询
*/
@Data
@ToString
@Schema(title = "品类查询DTO")
public class CategoryQueryDTO implements Serializable {

    /**
     * Every field here is a boxed or String type, so each one may be left null.
     */
    @Schema(title = "id")
    private Long id;

    @Schema(title = "品类代码")
    private String categoryCode;

    @Schema(title = "品类名称")
    private String categoryLocalName;

    @Schema(title = "品类英文名称")
    private String categoryEngName;

    @Schema(title = "层级")
    private Integer level;

    @Schema(title = "父级code")
    private String parentCode;
}
