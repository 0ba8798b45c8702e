/*
 * Extends a write-off detail line with the codes and display names looked up for it, and builds a
 * text key that matches the line against payable business entries.
 */
package com.renrelin.sip.tpm.payment.vo;

import com.renrelin.sip.tpm.payment.dto.PaymentItemDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 核销单明细
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Schema(title = "核销单明细")
public class PaymentItemVO extends PaymentItemDTO {

    @Schema(title = "组织层级名称")
    private String hierarchyName;

    @Schema(title = "品牌名称")
    private String materialSeriesName;

    @Schema(title = "预算负责人编码")
    private String budgetOwnerCode;

    @Schema(title = "预算负责人名称")
    private String budgetOwnerName;

    @Schema(title = "预算类型编码")
    private String budgetTypeCode;

    @Schema(title = "预算类型名称")
    private String budgetTypeName;

    @Schema(title = "渠道编码")
    private String channelCode;

    @Schema(title = "渠道名称")
    private String channelName;

    @Schema(title = "承诺项")
    private String commitmentItem;

    @Schema(title = "承诺项名称")
    private String commitmentItemName;

    @Schema(title = "费用科目编码")
    private String expenseTypeCode;

    @Schema(title = "费用科目名称")
    private String expenseTypeName;

    /**
     * 可核销业务的关键标识，与 PaymentBusinessDetailVO.getKey() 的拼法一致
     */
    public String getKey() {
        // The seven parts are joined with no separator, so two keys agree only when the whole text
        // agrees. For example, A1, A1-1, K1, C1, C1-1, M1 and bitmap 2 give A1A1-1K1C1C1-1M12. Any
        // change to the parts or their order must be made in the counterpart key as well.
        return getActivityCode() + getActivityItemCode() + getKacCode() + getClosureCode() + getClosureItemCode() + getMaterialSeriesCode() + getBusinessZoneBitmap();
    }
}
