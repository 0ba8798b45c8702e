package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 产品标签
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(title = "产品标签")
public class ProjectTagVO {

    @Schema(title = "标签名称")
    private String tagName;

    @Schema(title = "标签类型")
    private String tagType;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "id")
    private Long id;
}
