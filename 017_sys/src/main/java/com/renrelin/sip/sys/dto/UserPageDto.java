/*
 * Holds the paging, sorting and filter criteria for a user list query, with Bean Validation
 * constraints that take effect only when the object is validated.
 */
package com.renrelin.sip.sys.dto;

import com.renrelin.sip.enums.BaseStatus;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.Pattern;

import java.util.List;

import lombok.Data;

@Data
public class UserPageDto {


    @Schema(title = "当前页, 从0开始")
    @Min(value = 0, message = "当前页必须大于等于0")
    private int current = 0;

    @Schema(title = "每页条目数, 必须大于0")
    @Min(value = 1, message = "分页中每页条目数不能小于1")
    private int pageSize = 10;

    @Pattern(regexp = "^[A-Za-z0-9]*$")
    @Schema(title = "排序字段")
    private String orderField;

    /**
     * The pattern is case-sensitive and accepts exactly ASC, DESC or an empty string, so "asc"
     * fails.
     */
    @Pattern(regexp = "^((ASC)|(DESC))?$")
    @Schema(title = "顺序, 升序:ASC, 降序:DESC")
    private String orderDirection;

    @Schema(title = "登录账号, 模糊查询")
    private String loginName;

    @Schema(title = "手机号, 模糊查询")
    private String mobile;

    @Schema(title = "邮箱, 模糊查询")
    private String email;

    @Schema(title = "状态, 精确匹配")
    private BaseStatus status;

    @Schema(title = "用户id集合")
    private List<Long> userIds;

    @Schema(title = "排除的用户id集合")
    private List<Long> excludeUserIds;
}
