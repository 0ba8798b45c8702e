/*
 * Filters the handover record list by original owner, new owner and a receive date range, plus the
 * fields inherited from BaseQueryDTO, which equality also compares.
 */
package com.renrelin.sip.sys.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "工作交接列表查询")
public class WorkHandoverQueryDTO extends BaseQueryDTO {


    @Schema(title = "原负责人id")
    private Long handoverId;

    @Schema(title = "新负责人id")
    private Long receiveId;

    @Schema(title = "开始时间")
    private LocalDate receiveStartTime;

    @Schema(title = "结束时间")
    private LocalDate receiveEndTime;



}
