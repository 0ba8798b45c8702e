/*
 * Common query input that carries zero-based paging plus zone filters, which accept either a
 * single id or a list of ids.
 */
package com.renrelin.sip.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 基础查询DTO
 */
@Data
public class BaseQueryDTO {

    @Schema(title = "当前页, 从0开始")
    private Integer current;

    @Schema(title = "单页条目数, -1不分页")
    private Integer pageSize;

    @Schema(title = "业务空间id")
    private Long businessZoneId;

    @Schema(title = "业务空间id列表")
    private List<Long> businessZoneIdList;

    @Schema(title = "业务空间id集合")
    private List<Long> businessZoneIds;

    /**
     * 不分页：查询全部
     */
    public void nonPagination() {
        // Page 0 with a size of -1 is the no-paging signal, so the query returns every matching
        // row.
        this.current = 0;
        this.pageSize = -1;
    }
}
