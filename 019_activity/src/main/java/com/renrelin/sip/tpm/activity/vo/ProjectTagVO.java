/*
 * Product tag view extending BaseVO with a name, a type and a BaseStatus; equals and hashCode
 * include BaseVO's fields.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 产品标签
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Schema(title = "产品标签")
public class ProjectTagVO extends BaseVO {

    @Schema(title = "标签名称")
    private String tagName;

    @Schema(title = "标签类型")
    private String tagType;

    @Schema(title = "状态")
    private BaseStatus status;

    public ProjectTagVO(String tagName, String tagType, BaseStatus status, Long id) {
        this.tagName = tagName;
        this.tagType = tagType;
        this.status = status;
        // id belongs to BaseVO, so it is set through the inherited setter rather than assigned
        // directly.
        this.setId(id);
    }
}
