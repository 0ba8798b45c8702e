/*
 * Carries tags split into a company list and a personal list; both stay null until set, and Lombok
 * @Data generates the accessors.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
@Schema(title = "产品标签")
public class MaterialTagScopeVO {
    @Schema(title = "公司标签")
    private List<TagVO> companyTagList;

    @Schema(title = "个人标签")
    private List<TagVO> personalTagList;
}
