/*
 * A view object for one closure line that carries an activity detail line's applied amounts, its
 * earlier closure history, this closure's amounts and lists for execution, materials and month or
 * product splits. Lombok @Data generates the accessors, except for the two tax getters written by
 * hand, which work out the tax as the with-tax amount minus the without-tax amount.
 * setHisClosureInfo copies the historical tax rate and payment method from lookup maps that the
 * caller builds, and it matches on this line's activity item code.
 */
package com.renrelin.sip.closure.vo;

import com.renrelin.sip.closure.dto.MaterialListDTO;
import com.renrelin.sip.closure.dto.PaymentMethodDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class ActivityClosureItemVO {

    @Schema(title = "结案明细id")
    private Long id;
    @Schema(title = "结案id")
    private Long closureId;
    @Schema(title = "活动明细行code")
    private String closureRowNum;
    @Schema(title = "活动系统编码")
    private String activityCode;
    @Schema(title = "活动名称")
    private String activityName;
    @Schema(title = "方案编码")
    private String projectCode;
    @Schema(title = "方案名称")
    private String projectName;

    @Schema(title = "活动明细id")
    private Long activityItemId;
    @Schema(title = "活动明细行号")
    private String activityItemRowNum;
    @Schema(title = "活动明细编码")
    private String activityItemCode;
    @Schema(title = "活动形式")
    private String activityMechanism;
    @Schema(title = "活动形式名称")
    private String activityMechanismName;

    @Schema(title = "客户系统/平台编码")
    private String accountGroupCode;
    @Schema(title = "客户系统/平台名称")
    private String accountGroupName;
    @Schema(title = "经销商编码")
    private String soldToCode;
    @Schema(title = "经销商名称")
    private String soldToName;
    @Schema(title = "供应商编码")
    private String vendorCode;
    @Schema(title = "供应商名称")
    private String vendorName;

    @Schema(title = "方案类型编码",description = "费用科目编码")
    private String expenseTypeCode;
    @Schema(title = "方案类型名称",description = "费用科目名称")
    private String expenseTypeName;
    @Schema(title = "活动开始时间")
    private LocalDate expenseStartDate;
    @Schema(title = "活动结束时间")
    private LocalDate expenseEndDate;
    @Schema(title = "产品列表")
    private List<MaterialListDTO> materialList;
    @Schema(title = "成本中心编码")
    private String costCenterCode;
    @Schema(title = "成本中心名称")
    private String costCenterName;
    @Schema(title = "申请含税金额")
    private BigDecimal amountWithTax;
    @Schema(title = "申请税率")
    private BigDecimal activityTaxRate;
    @Schema(title = "支付方式(可选)")
    private List<PaymentMethodDTO> paymentMethodList;
    @Schema(title = "支付方式")
    private String paymentMethod;
    @Schema(title = "支付方式name")
    private String paymentMethodName;
    @Schema(title = "申请未税金额")
    private BigDecimal amountWithoutTax;
    @Schema(title = "已结案含税金额")
    private BigDecimal doneClosureWithTaxAmount;

    /**
     * Works out the closed tax from the two stored amounts instead of returning the
     * doneClosureTaxAmount field, and counts a null amount as zero. For example, 113 with tax and
     * 100 without tax gives 13, and 113 with tax and a null without-tax amount gives 113.
     */
    public BigDecimal  getDoneClosureTaxAmount() {
        return (doneClosureWithTaxAmount == null ? BigDecimal.ZERO : doneClosureWithTaxAmount)
                .subtract(doneClosureWithoutTaxAmount == null ? BigDecimal.ZERO : doneClosureWithoutTaxAmount);

    }

    /**
     * Lombok still generates a setter for this field, but the hand-written getter above ignores
     * what it stores.
     */
    @Schema(title = "已结案税额")
    private BigDecimal doneClosureTaxAmount;
    @Schema(title = "历史结案税率")
    private BigDecimal hisTaxRate;
    @Schema(title = "历史支付方式编码")
    private String hisPaymentMethodCode;
    @Schema(title = "历史支付方式名称")
    private String hisPaymentMethodName;
    @Schema(title = "已结案未税金额")
    private BigDecimal doneClosureWithoutTaxAmount;
    @Schema(title = "计算方式")
    private String calculationType;
    @Schema(title = "销量基础")
    private String calcSalesBasis;
    @Schema(title = "销量基础")
    private String calcSalesBasisName;
    @Schema(title = "点数")
    private BigDecimal ratio;
    /**
     * A new instance starts as true, so actual sales count as editable unless a caller sets this
     * to false.
     */
    @Schema(title = "是否可输入实际销售额，true:是  false:否")
    private Boolean totalSalesWithTaxBool=Boolean.TRUE;
    @Schema(title = "实际销售额(含税)")
    private BigDecimal totalSalesWithTax;
    @Schema(title = "实际销售额(未税)")
    private BigDecimal totalSalesWithoutTax;
    @Schema(title = "系统计算结案金额(含税)")
    private BigDecimal systemCulClosureWithTaxAmount;
    @Schema(title = "本次结案含税金额")
    private BigDecimal closureWithTaxAmount;

    @Schema(title = "本次结案税率")
    private BigDecimal taxRate;
    @Schema(title = "本次结案未税金额")
    private BigDecimal closureWithoutTaxAmount;

    @Schema(title = "结案费比")
    private BigDecimal weight;
    @Schema(title = "是否最终结案")
    private Boolean finalClosure;
    @Schema(title = "是否最终结案---用户勾选")
    private Boolean isFinal;
    @Schema(title = "备注")
    private String remark;
    /**
     * A new instance starts as false until a caller marks the line as SFA-executed.
     */
    @Schema(title = "是否SFA执行,true:是 false:否")
    private Boolean sfaPerform=Boolean.FALSE;

    @Schema(title = "产品选择范围")
    private MaterialSelectVO materialSelectVO;
    @Schema(title = "结案材料列表")
    private List<ActivityClosureMaterialsDataVO> materialsDataList;

    /**
     * 执行明细列表
     */
    @Schema(title = "终端执行明细列表")
    private List<ActivityExecuteVO> activityExecuteList;
    @Schema(title = "按月拆分数据列表")
    private List<ActivityClosureSplitVO> monthSplitLists;
    @Schema(title = "按产品拆分数据列表")
    private List<ActivityClosureSplitVO> materialSplitList;


    /**
     * Looks up this line's activityItemCode, so that code must already be set. If the code has no
     * key in the map, nothing changes. If it has one, only the first list entry is read, and an
     * empty list makes get(0) throw. The payment method name comes from paymentMethodMap, so a
     * code missing from that map leaves the name null while the code is still set.
     */
    public void setHisClosureInfo(Map<String, List<ActivityClosureItemListVO>> hisClosureItemMap, Map<String, String> paymentMethodMap) {
        if (hisClosureItemMap.containsKey(getActivityItemCode())) {
            ActivityClosureItemListVO hisItemVo = hisClosureItemMap.get(getActivityItemCode()).get(0);
            setHisTaxRate(hisItemVo.getTaxRate());
            setHisPaymentMethodCode(hisItemVo.getPaymentMethod());
            setHisPaymentMethodName(paymentMethodMap.get(hisItemVo.getPaymentMethod()));
        }
    }

    /**
     * Together with the two fields below, this holds the running amounts that match the
     * done-closure fields.
     */
    @Schema(title = "已结案含税金额--动态")
    private BigDecimal isUsedClosureWithTaxAmount;

    @Schema(title = "已结案税额--动态")
    private BigDecimal isUsedClosureTaxAmount;
    @Schema(title = "已结案未税金额--动态")
    private BigDecimal isUsedClosureWithoutTaxAmount;

    /**
     * Works the same way as getDoneClosureTaxAmount, so the stored isUsedClosureTaxAmount is
     * ignored. For example, 56.5 with tax and 50 without tax gives 6.5.
     */
    public BigDecimal getIsUsedClosureTaxAmount() {
        return (isUsedClosureWithTaxAmount == null ? BigDecimal.ZERO : isUsedClosureWithTaxAmount)
                .subtract(isUsedClosureWithoutTaxAmount == null ? BigDecimal.ZERO : isUsedClosureWithoutTaxAmount);

    }

}
