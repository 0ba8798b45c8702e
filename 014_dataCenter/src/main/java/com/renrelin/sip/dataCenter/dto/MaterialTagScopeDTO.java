/*
 * Holds the company and personal tag ids a plan selects to limit its product scope, with Lombok
 * accessors and both an empty and an all-fields constructor.
 */
package com.renrelin.sip.dataCenter.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(title = "产品标签")
public class MaterialTagScopeDTO {
    @Schema(title = "方案选择公司标签")
    private List<Long> companyTagList;
    @Schema(title = "方案选择个人标签")
    private List<Long> personalTagList;
}
