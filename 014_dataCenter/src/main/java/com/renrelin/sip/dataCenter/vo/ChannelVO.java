/*
 * One node of the channel tree, with local and English names, a parent code and a level, while
 * child nests further ChannelVO nodes. equals and hashCode include the BaseVO fields and recurse
 * into child, so comparing large trees visits every node.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.model.BaseVO;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 渠道VO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "渠道VO")
public class ChannelVO extends BaseVO {

    @Schema(title = "渠道编码")
    private String channelCode;

    @Schema(title = "渠道名称")
    private String channelLocalName;

    @Schema(title = "渠道英文名称")
    private String channelEngName;

    @Schema(title = "上级渠道编码")
    private String parentCode;

    @Schema(title = "层级")
    private Integer level;

    @Schema(title = "子级")
    private List<ChannelVO> child;
}
