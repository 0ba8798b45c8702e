/*
 * Request body for saving an activity closure. It carries the header fields, the nested closure
 * item list, attachment ids, and payment, tax, dealer, vendor, account group and cost center codes
 * with their names. Only @Data is applied, so the class gets just the no-argument constructor
 * along with its accessors.
 */
package com.renrelin.sip.closure.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
public class ActivityClosureSaveDTO {
    @Schema(title = "结案id", description = "传代表修改, 不传代表保存")
    private Long id;
    @Schema(title = "结案方式 by活动：activity、by经销商：soldTo")
    private String closureMethod;
    @Schema(title = "活动Code")
    private String activityCode;
    @Schema(title = "备注")
    private String remark;
    @Schema(title = "结案明细")
    private List<ActivityClosureItemSaveDTO> closureItemList;
    /**
     * These ids are typed as String here, while the attachment DTO holds its ids as Long.
     */
    @Schema(title = "附件id")
    private List<String> fileIds;

    @Schema(description = "核销方式")
    private String paymentMethod;
    @Schema(description = "核销方式名称")
    private String paymentMethodName;
    /**
     * BigDecimal keeps the rate exact in decimal rather than approximated in binary floating
     * point.
     */
    @Schema(description = "结案税率")
    private BigDecimal taxRate;
    @Schema(description = "经销商编码")
    private String soldToCode;
    @Schema(description = "经销商名称")
    private String soldToName;
    @Schema(description = "供应商编码")
    private String vendorCode;
    @Schema(description = "供应商名称")
    private String vendorName;
    @Schema(description = "客户组编码")
    private String accountGroupCode;
    @Schema(description = "客户组名称")
    private String accountGroupName;
    @Schema(description = "成本中心编码")
    private String costCenterCode;
    @Schema(description = "成本中心名称")
    private String costCenterName;

    private String status;
}
