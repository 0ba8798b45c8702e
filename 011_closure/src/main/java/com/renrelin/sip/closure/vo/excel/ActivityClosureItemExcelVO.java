/*
 * Extends the closure item detail with the extra columns an export needs: payment method code and
 * name, this closure's tax rate and amounts, system-calculated amounts, and nested store-execution
 * and split rows. Because of @EqualsAndHashCode(callSuper = true), equality also compares
 * inherited fields.
 */
package com.renrelin.sip.closure.vo.excel;

import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ActivityClosureItemExcelVO extends ActivityClosureItemDetailVO {

    @Schema(title = "支付方式")
    private String paymentMethodExcel;

    @Schema(title = "支付方式name")
    private String paymentMethodNameExcel;

    @Schema(title = "本次结案税率")
    private BigDecimal taxRate;

    @Schema(title = "本次结案含税金额")
    private BigDecimal closureWithTaxAmount;

    @Schema(title = "本次结案未税金额")
    private BigDecimal closureWithoutTaxAmount;

    @Schema(title = "系统计算结案金额(含税)")
    private BigDecimal systemCulClosureWithTaxAmount;

    @Schema(title = "系统计算结案金额(未税)")
    private BigDecimal systemCulClosureWithoutTaxAmount;

    @Schema(title = "终端执行明细列表")
    private List<ActivityClosureExecuteExcelVO> activityExecuteList;

    /**
     * Month and product splits share the row type ActivityClosureSplitExcelVO, so the two lists
     * differ only in which split they hold.
     */
    @Schema(title = "按月拆分数据列表")
    private List<ActivityClosureSplitExcelVO> monthSplitList;

    @Schema(title = "按产品拆分数据列表")
    private List<ActivityClosureSplitExcelVO> materialSplitList;

}
