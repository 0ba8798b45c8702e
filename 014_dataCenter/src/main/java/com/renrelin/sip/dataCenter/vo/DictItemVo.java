/*
 * Full dictionary item that adds its own id and a parent id to the minimal fields, linking items
 * into levels; equals also compares the inherited fields.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 字典项VO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "字典项VO")
public class DictItemVo extends DictItemMinVo {

    @Schema(title = "id")
    private Long id;

    @Schema(title = "上级id")
    private Long parentId;
}
