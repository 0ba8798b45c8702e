/*
 * Query filters for choosing budgets. Most filters are lists of codes, alongside a start and end
 * date and a menu code. callSuper makes the fields inherited from BaseQueryDTO take part in equals
 * and hashCode.
 */
package com.renrelin.sip.tpm.activity.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "选择预算查询")
public class Budget4ProjectDTO extends BaseQueryDTO {

    @Schema(title = "承诺项目编码")
    private List<String> commitmentCodes;

    @Schema(title = "活动类型编码")
    private List<String> activityTypeCodes;

    @Schema(title = "开始时间")
    private LocalDate startDate;

    @Schema(title = "结束时间")
    private LocalDate endDate;

    @Schema(title = "预算部门")
    private List<String> boCode;

    @Schema(title = "渠道编码")
    private List<String> channelCode;

    @Schema(title = "预算品牌")
    private List<String> seriesCode;

    @Schema(title = "项目预算编码")
    private List<String> budgetTypeCode;

    @Schema(title = "承诺项目编码")
    private List<String> expenseTypeCode;

    @Schema(title = "菜单code")
    private String funCode;

    /**
     * budgetYear and timeList carry no Schema title, so the generated API docs show them untitled.
     */
    private String budgetYear;

    private List<String> timeList;
}
