/*
 * Product tag view extending BaseVO, with equals and hashCode including the inherited fields;
 * status uses the shared BaseStatus enum.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseVO;
import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 产品标签VO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "产品标签VO")
public class TagVO extends BaseVO {

    @Schema(title = "标签名称")
    private String tagName;

    @Schema(title = "标签类型")
    private String tagType;

    @Schema(title = "状态")
    private BaseStatus status;
}
