/*
 * To-do item type option made of a code and a display name.
 */
package com.renrelin.sip.sys.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "待办事项类型")
public class SysBusinessTodoListTypeVO {

    @Schema(title = "编码")
    private String code;

    @Schema(title = "名称")
    private String name;
}
