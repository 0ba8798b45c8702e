/*
 * Generic tree node with a code and a name, whose children list nests more nodes of the same type
 * to any depth.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 通用树形VO
 */
@Data
@Schema(title = "通用树形VO")
public class GeneralVO {

    @Schema(title = "编码")
    private String code;

    @Schema(title = "名称")
    private String name;

    @Schema(title = "子级")
    private List<GeneralVO> children;
}
