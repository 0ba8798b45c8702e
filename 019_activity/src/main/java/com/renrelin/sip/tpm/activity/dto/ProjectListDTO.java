/*
 * Paged query for project lists, used by the approval list and when an activity picks a project.
 * It adds filters on code, name, theme, type, category, date range, status and function code, a
 * free keyword, a reject flag, sorting and an id list.
 */
package com.renrelin.sip.tpm.activity.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 方案列表(审批列表、活动选方案)分页查询
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "方案列表分页查询")
public class ProjectListDTO extends BaseQueryDTO {

    @Schema(title = "方案编码")
    private String projectCode;

    @Schema(title = "方案名称")
    private String projectName;

    @Schema(title = "项目主题")
    private String projectTheme;

    @Schema(title = "方案类型")
    private String projectType;

    @Schema(title = "活动大类编码")
    private String projectCategoryCode;

    @Schema(title = "开始时间")
    private LocalDate startDate;

    @Schema(title = "结束时间")
    private LocalDate endDate;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "功能编码")
    private String functionCode;

    @Schema(title = "搜索内容")
    private String keyword;

    /**
     * A string "Y" or "N", not a Boolean.
     */
    @Schema(title = "是否驳回 Y/N")
    private String isReject;

    /**
     * Field to sort by; the direction goes in sort as DESC or ASC.
     */
    @Schema(title = "排序字段")
    private String sortField;

    @Schema(title = "排序 DESC ASC")
    private String sort;

    /**
     * Restricts the query to these project ids.
     */
    @Schema(title = "id集合")
    private List<Long> idList;
}
