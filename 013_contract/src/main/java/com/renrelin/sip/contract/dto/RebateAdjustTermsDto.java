/*
 * Describes one line of a manual rebate adjustment, such as its sold-to party, contract, expense
 * type, SKU, months and adjusted amount, and links back to its parent adjustment through
 * rebateAdjustId. Lombok's @Data builds the accessors, and its equals and hashCode compare only
 * the fields declared here, not those of BaseVO.
 */
package com.renrelin.sip.contract.dto;

import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

@Data
@Schema(title = "合同费条款明细-费用科目信息")
public class RebateAdjustTermsDto extends BaseVO {

    @Schema(title = "人工调整条款 id")
    private Long id;

    @Schema(title = "人工调整id ")
    private Long rebateAdjustId;
    
    @Schema(title = "售达方，rebate 1条记录只1个售达方")
    private String soldToCode;

    @Schema(title = "售达 名称")
    private String soldToName;

    @Schema(title = "合同号")
    private String kacCode;

    @Schema(title = "返利名称")
    private String kacName;

    @Schema(title = "系统内条款明细[费用类型]")
    private String expenseTypeCode;

    @Schema(title = "系统内条款明细[费用类型]")
    private String expenseTypeName;

    @Schema(title = "SKU编码")
    private String skuCode;

    @Schema(title = "SKU名称")
    private String skuName;

    /**
     * Nothing here enforces a range or format on either month.
     */
    @Schema(title = "入账归属年月")
    private Integer financialMonth;

    @Schema(title = "费用归属年月")
    private Integer expenseMonth;

    /**
     * BigDecimal keeps the adjusted amount exact, avoiding binary floating-point rounding.
     */
    @Schema(title = "调整金额")
    private BigDecimal adjustAmount;

    @Schema(title = "备注/调整原因")
    private String remark;

    @Schema(title = "调整人")
    private String adjustUser;

    @Schema(title = "调整时间")
    private LocalDateTime adjustDate;
    
    @Schema(title = "业务空间名称")
    private String businessZoneName;

}
