/*
 * Holds an activity item code paired with a store code, with no logic of its own; Lombok generates
 * accessors, equals/hashCode, toString, both constructors and a builder.
 */
package com.renrelin.sip.closure.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ActivityClosureItemTemplateStoreDto {
    @Schema(title = "活动明细编码")
    private String activityItemCode;
    @Schema(title = "门店编码")
    private String storeCode;
}
