/*
 * Holds the filters for listing special activity projects: code, name, themes, activity
 * categories, a start and end date, status and function code.
 */
package com.renrelin.sip.tpm.activity.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "专项活动分页查询")
public class ProjectListQuery extends BaseQueryDTO {

    @Schema(title = "方案编码")
    private String projectCode;

    @Schema(title = "方案名称")
    private String projectName;

    /**
     * Themes and category codes are lists, so one query can match several values of each.
     */
    @Schema(title = "项目主题")
    private List<String> projectThemes;

    @Schema(title = "活动大类")
    private List<String> activityCategoryCodes;

    /**
     * LocalDate holds no time of day, so both bounds are whole dates.
     */
    @Schema(title = "开始时间")
    private LocalDate startDate;

    @Schema(title = "结束时间")
    private LocalDate endDate;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "功能编码")
    private String functionCode;

    /**
     * With hidden set to true, userId is left out of the OpenAPI schema, so it is not documented
     * as a request field.
     */
    @Schema(hidden = true)
    private Long userId;

}
