/*
 * Minimal id-plus-name pair for responses, with Lombok accessors and both an empty and an
 * all-fields constructor.
 */
package com.renrelin.sip.model;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(title = "id与名称")
public class BaseIdNameVO {

    @Schema(title = "id")
    private Long id;

    @Schema(title = "名称")
    private String name;
}
