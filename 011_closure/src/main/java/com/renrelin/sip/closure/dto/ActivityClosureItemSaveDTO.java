/*
 * Holds one closure line item for saving: sales figures, a tax rate, system-computed and current
 * closure amounts, status flags, and nested lists of materials, execution records and month and
 * product splits. Lombok generates the accessors, equals/hashCode and toString. The hand-written
 * getter for the system-computed untaxed amount replaces the generated one and derives that amount
 * from the taxed amount when it was not set. Schema-hidden fields default to false or zero, so
 * they read non-null until overwritten.
 */
package com.renrelin.sip.closure.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 创建保存档案使用的DTO
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class ActivityClosureItemSaveDTO {

    @Schema(title = "活动编码")
    private String activityCode;

    @Schema(title = "活动明细编码")
    private String activityItemCode;

    @Schema(title = "活动明细名称")
    private String activityItemName;

    @Schema(title = "活动明细行号")
    private String activityItemRowNum;


    @Schema(title = "支付方式编码")
    private String paymentMethod;

    @Schema(title = "实际销售额（含税）")
    private BigDecimal totalSalesWithTax;

    @Schema(title = "实际销售额（未税）")
    private BigDecimal totalSalesWithoutTax;

    @Schema(title = "系统计算结案金额(含税)")
    private BigDecimal systemCulClosureWithTaxAmount;

    @Schema(title = "系统计算结案金额(未税)")
    private BigDecimal systemCulClosureWithoutTaxAmount;

    @Schema(title = "本次结案含税金额")
    private BigDecimal closureWithTaxAmount;

    @Schema(title = "本次结案税率")
    private BigDecimal taxRate;

    @Schema(title = "本次结案未税金额")
    private BigDecimal closureWithoutTaxAmount;

    @Schema(title = "结案费比")
    private BigDecimal weight;

    @Schema(title = "是否最终结案")
    private Boolean finalClosure = Boolean.FALSE;

    @Schema(title = "是否最终结案")
    private Boolean isFinal = Boolean.FALSE;

    @Schema(title = "活动明细是否结清", hidden=true)
    private Boolean isSettle = Boolean.FALSE;

    @Schema(title = "备注")
    private String remark;

    @Schema(title = "是否结案超期", hidden=true)
    private Boolean overdue = Boolean.FALSE;

    @Schema(title = "结案上线设置id", hidden=true)
    private Long closureCeilId;

    /**
     * Starts at zero rather than null, as do the three amounts below.
     */
    @Schema(title = "总结案含税金额", description = "总结案含税金额 = 本次结案含税金额 + 历史结案含税金额 ", hidden=true)
    private BigDecimal closureWithTaxAllAmount = BigDecimal.ZERO;

    @Schema(title = "总结案未税金额", description = "总结案未税金额 = 本次结案未税金额 + 历史结案未税金额 ", hidden=true)
    private BigDecimal closureWithoutTaxAllAmount = BigDecimal.ZERO;

    @Schema(title = "比较上限含税金额", description = "用户比较结案上限的结案金额", hidden=true)
    private BigDecimal compareClosureWithTaxAmount = BigDecimal.ZERO;

    @Schema(title = "比较上限未税金额", description = "用户比较结案上限的结案金额", hidden=true)
    private BigDecimal compareClosureWithoutTaxAmount = BigDecimal.ZERO;

    @Schema(title = "结案材料列表")
    private List<ActivityClosureMaterialsDataSaveDTO> materialsDataList;

    @Schema(title = "终端执行明细列表")
    private List<ActivityExecuteSaveDTO> activityExecuteList;

    @Schema(title = "按月拆分数据列表")
    private List<ActivityClosureSplitSaveDTO> monthSplitLists;

    @Schema(title = "按产品拆分数据列表")
    private List<ActivityClosureSplitSaveDTO> materialSplitList;

    @Schema(title = "是否含税")
    private String isHaveTax;

    public BigDecimal getSystemCulClosureWithoutTaxAmount(){
        // Derives the amount only when it is unset and both the taxed amount and the tax rate are
        // present. The rate is treated as a fraction, so 0.13 divides by 1.13 and 113.00 gives
        // 100.00. The result is kept at 2 decimals, so 10.00 at 0.13 gives 8.85. The derived value
        // is returned but never stored in the field.
        if(systemCulClosureWithoutTaxAmount == null && systemCulClosureWithTaxAmount != null && taxRate != null){
            //这里需要对金额根据税率进行转换
            return systemCulClosureWithTaxAmount.divide(BigDecimal.ONE.add(taxRate),2, RoundingMode.HALF_DOWN);
        }
        else {
            // Returns a stored value even if it disagrees with the taxed amount and rate, and
            // returns null when none of the three inputs allow a derivation.
            return systemCulClosureWithoutTaxAmount;
        }
    }
}
