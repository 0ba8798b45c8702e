/*
 * Holds one row of a channel hierarchy flattened across five levels, each level giving four
 * strings: code, Chinese name, English name and parent code. The @Schema titles label the class
 * and each field in OpenAPI documentation, and Lombok @Data generates the accessors, equals,
 * hashCode and toString.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

@Schema(title = "渠道视图")
@Data
public class ChannelViewVO implements Serializable {
    /**
     * 一级渠道编码
     */
    @Schema(title = "一级渠道编码")
    private String l1Code;
    /**
     * 一级渠道中文名称
     */
    @Schema(title = "一级渠道中文名称")
    private String l1NameCn;
    /**
     * 一级渠道英文名称
     */
    @Schema(title = "一级渠道英文名称")
    private String l1NameEn;
    /**
     * 一级渠道上级编码
     */
    @Schema(title = "一级渠道上级编码")
    private String l1ParentCode;
    /**
     * 二级渠道编码
     */
    @Schema(title = "二级渠道编码")
    private String l2Code;
    /**
     * 二级渠道中文名称
     */
    @Schema(title = "二级渠道中文名称")
    private String l2NameCn;
    /**
     * 二级渠道英文名称
     */
    @Schema(title = "二级渠道英文名称")
    private String l2NameEn;
    /**
     * 二级渠道上级编码
     */
    @Schema(title = "二级渠道上级编码")
    private String l2ParentCode;
    /**
     * 三级渠道编码
     */
    @Schema(title = "三级渠道编码")
    private String l3Code;
    /**
     * 三级渠道中文名称
     */
    @Schema(title = "三级渠道中文名称")
    private String l3NameCn;
    /**
     * 三级渠道英文名称
     */
    @Schema(title = "三级渠道英文名称")
    private String l3NameEn;
    /**
     * 三级渠道上级编码
     */
    @Schema(title = "三级渠道上级编码")
    private String l3ParentCode;
    /**
     * 四级渠道编码
     */
    @Schema(title = "四级渠道编码")
    private String l4Code;
    /**
     * 四级渠道中文名称
     */
    @Schema(title = "四级渠道中文名称")
    private String l4NameCn;
    /**
     * 四级渠道英文名称
     */
    @Schema(title = "四级渠道英文名称")
    private String l4NameEn;
    /**
     * 四级渠道上级编码
     */
    @Schema(title = "四级渠道上级编码")
    private String l4ParentCode;
    /**
     * 五级渠道编码
     */
    @Schema(title = "五级渠道编码")
    private String l5Code;
    /**
     * 五级渠道中文名称
     */
    @Schema(title = "五级渠道中文名称")
    private String l5NameCn;
    /**
     * 五级渠道英文名称
     */
    @Schema(title = "五级渠道英文名称")
    private String l5NameEn;
    /**
     * 五级渠道上级编码
     */
    @Schema(title = "五级渠道上级编码")
    private String l5ParentCode;
}
