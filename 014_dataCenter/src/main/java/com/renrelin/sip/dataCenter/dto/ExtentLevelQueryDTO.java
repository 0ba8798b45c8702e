/*
 * Describes a level range from startLevel to endLevel, plus an id. Lombok supplies accessors, a
 * no-argument constructor and an all-arguments constructor taking startLevel, endLevel and id in
 * that order.
 */
package com.renrelin.sip.dataCenter.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(description = "Level区间查询DTO")
public class ExtentLevelQueryDTO  implements Serializable {
    private static final long serialVersionUID = 1L;

    @Schema(description = "起始Level")
    private Integer startLevel;

    @Schema(description = "结束Level")
    private Integer endLevel;

    private Long id;
}
