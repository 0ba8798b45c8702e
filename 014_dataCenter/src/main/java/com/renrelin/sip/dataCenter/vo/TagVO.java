package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.enums.BaseStatus;
import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 产品标签VO
 */
@Data
@Schema(title = "产品标签VO")
public class TagVO {

    @Schema(title = "标签id")
    private Long id;

    @Schema(title = "标签名称")
    private String tagName;

    @Schema(title = "标签类型")
    private String tagType;

    @Schema(title = "状态")
    private BaseStatus status;
}
