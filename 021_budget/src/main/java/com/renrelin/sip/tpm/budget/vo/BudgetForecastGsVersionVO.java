/*
 * Carries one sales upload record: its id, organisation name, year and month as integers, creator
 * name and creation time, with Lombok @Data supplying accessors, equality and toString.
 */
package com.renrelin.sip.tpm.budget.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;

@Schema(title = "销量上传")
@Data
public class BudgetForecastGsVersionVO {

    @Schema(title = "id")
    private Long id;

    @Schema(title = "组织")
    private String hierarchyName;

    @Schema(title = "年")
    private Integer year;

    @Schema(title = "月")
    private Integer month;

    @Schema(title = "创建人")
    private String createdUserName;
    @Schema(title = "创建时间")
    private LocalDateTime createdTime;
}
