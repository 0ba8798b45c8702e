/*
 * Holds one tag name; Lombok @Data generates its getter, setter, equals and hashCode.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "产品标签")
public class MaterialTagVO {
    private String tagName;
}
