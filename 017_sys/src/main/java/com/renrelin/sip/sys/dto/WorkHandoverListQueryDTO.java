/*
 * Filters the documents that can be handed over by module, original owner, document code or name,
 * an application date range and a batch of codes. Equality also compares the fields inherited from
 * BaseQueryDTO.
 */
package com.renrelin.sip.sys.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "工作交接单据列表查询")
public class WorkHandoverListQueryDTO extends BaseQueryDTO {

    @Schema(title = "模块")
    private String module;

    @Schema(title = "原负责人id")
    private Long handoverId;

    @Schema(title = "单据编码")
    private String businessCode;

    @Schema(title = "单据名称")
    private String businessName;

    /**
     * LocalDate carries only a calendar date, so this bound and the end bound have no time of day.
     */
    @Schema(title = "申请开始时间")
    private LocalDate applyStartTime;

    @Schema(title = "申请结束时间")
    private LocalDate applyEndTime;

    /**
     * A list for looking up several codes at once, next to the single businessCode field.
     */
    @Schema(title = "单据批量查询(Code集合)")
    private List<String> businessCodes;
}
