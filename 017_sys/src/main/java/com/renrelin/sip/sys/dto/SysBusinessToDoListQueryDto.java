/*
 * Holds the filters for listing a user's to-do items, on top of the inherited query fields. Lombok
 * generates the accessors, both constructors, and an equals/hashCode that also covers the parent's
 * fields.
 */
package com.renrelin.sip.sys.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 待办事项表Dto
 */

@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@Data
@Schema(description = "用户待办列表查询参数")
public class SysBusinessToDoListQueryDto extends BaseQueryDTO {

    /**
     * Start and end of the reminder date range; being LocalDate values, they carry no time of day.
     */
    @Schema(title = "提醒开始时间")
    private LocalDate startDate;

    @Schema(title = "提醒结束时间")
    private LocalDate endDate;

    @Schema(title = "待办状态")
    private String status;

    @Schema(title = "业务单号")
    private String businessCode;

    @Schema(title = "业务单类型")
    private String businessType;

    @Schema(title = "待办人ID")
    private Long todoUserId;

    /**
     * Filters by several organization codes at once, where each stored item has a single
     * hierarchyCode.
     */
    @Schema(title = "组织code列表")
    private List<String> hierarchyCodeList;

}
