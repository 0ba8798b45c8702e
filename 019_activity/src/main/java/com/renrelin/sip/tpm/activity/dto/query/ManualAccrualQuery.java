/*
 * Holds the filters for querying manual accruals by financial month, customer code and name,
 * expense codes and statuses.
 */
package com.renrelin.sip.tpm.activity.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Schema(title = "手工预提查询DTO")
@Data
@EqualsAndHashCode(callSuper = true)
public class ManualAccrualQuery extends BaseQueryDTO {

    @Schema(title = "预提财务月")
    private Integer financialMonth;

    @Schema(title = "客户代码")
    private String customerCode;

    @Schema(title = "客户名称")
    private String customerName;

    /**
     * Expense codes and statuses are lists, so one query can match several values of each.
     */
    @Schema(title = "费用科目")
    private List<String> expenseCodes;

    @Schema(title = "状态")
    private List<String> status;

}
