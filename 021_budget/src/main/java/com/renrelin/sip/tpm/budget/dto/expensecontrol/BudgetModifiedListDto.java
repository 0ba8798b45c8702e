/*
 * Request body for a batch of budget adjustments that share one required business number.
 */
package com.renrelin.sip.tpm.budget.dto.expensecontrol;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

@Data
public class BudgetModifiedListDto {

    @Schema(title = "第三方业务单号")
    @NotBlank(message = "第三方业务单号不能为空")
    private String businessNo;

    @Schema(title = "预算调整详情列表")
    @NotEmpty(message = "预算调整详情列表不能为空")
    @Valid
    private List<BudgetModifiedDto> detailList;

    @Schema(title = "申请人")
    private String applyUserName;

    /**
     * Read and written as text in the pattern yyyy-MM-dd HH:mm:ss.
     */
    @Schema(title = "申请时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private LocalDateTime applyTime;

    @Schema(title = "备注")
    private String remark;
}
