/*
 * Carries one payment row of an activity as a mutable bean. Lombok's @Data generates the getters,
 * setters, equals, hashCode and toString, and @NoArgsConstructor gives an empty constructor so
 * fields are filled through the setters. Per-month amounts are nested as a list of
 * ActivityPaymentTsSplitVO entries.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ActivityPaymentItemVO {

    @Schema(title = "活动系统编码")
    private String activityCode;

    @Schema(title = "行号")
    private String rowNum;

    @Schema(title = "渠道编号")
    private String channelCode;

    @Schema(title = "经销商编号")
    private String distributorCode;

    @Schema(title = "经销商名称")
    private String distributorName;

    @Schema(title = "客户组编号")
    private String accountGroupCode;

    @Schema(title = "客户组名称")
    private String accountGroupName;

    @Schema(title = "费用科目代码")
    private String expenseTypeCode;

    @Schema(title = "费用科目名称")
    private String expenseTypeName;

    @Schema(title = "费用开始时间")
    private LocalDate expenseStartDate;

    @Schema(title = "费用结束时间")
    private LocalDate expenseEndDate;

    @Schema(title = "可核销未税金额")
    private BigDecimal amountWithoutTaxPaymentAble;

    /**
     * The generated setter stores the list reference as given, so the caller and this object share
     * the same list.
     */
    @Schema(title = "每月费用")
    private List<ActivityPaymentTsSplitVO> tsSplitList;

    @Schema(title = "稽查备注")
    private String auditRemark;


}
