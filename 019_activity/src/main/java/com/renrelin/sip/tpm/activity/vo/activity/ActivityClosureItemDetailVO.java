/*
 * Holds the closure detail of one activity line for the API: the project, activity, customer and
 * vendor identity, the requested, already-closed, this-closure and remaining amounts, sales-based
 * calculation inputs, store and product scope, and per-month accrual rows. Lombok's @Data
 * generates every accessor, and nothing here computes the amounts. The one hand-written method,
 * setExpenseInfo, uses the generated setters to fill the SFA flag and the closure-material list
 * from expense-type settings and a map of submitted values. The nested FinancialAccrual rows go in
 * accrualList.
 */
package com.renrelin.sip.tpm.activity.vo.activity;

import cn.hutool.core.map.MapUtil;

import com.renrelin.sip.dataCenter.vo.DcExpenseTypeSettingsVO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemStoreDTO;
import com.renrelin.sip.tpm.activity.dto.MaterialListDTO;
import com.renrelin.sip.tpm.activity.dto.PaymentDataDTO;
import com.renrelin.sip.tpm.activity.dto.TsSplitByDateDTO;
import com.renrelin.sip.tpm.activity.vo.DataSupportVO;
import com.renrelin.sip.tpm.activity.vo.MaterialSelectVO;
import com.renrelin.sip.tpm.activity.vo.MaterialSeriesScopeRangeVO;
import com.renrelin.sip.tpm.activity.vo.ProjectMaterialVO;
import com.renrelin.sip.tpm.activity.vo.ProjectTagVO;
import com.renrelin.sip.tpm.activity.vo.SplitActivityItemByMonthAndStoreVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;

@Data
public class ActivityClosureItemDetailVO {

    @Schema(title = "方案id")
    private Long projectId;
    @Schema(title = "活动id")
    private Long activityId;
    @Schema(title = "活动系统编码")
    private String activityCode;
    @Schema(title = "活动名称")
    private String activityName;
    @Schema(title = "活动明细id")
    private Long activityItemId;
    @Schema(title = "方案编码")
    private String projectCode;
    @Schema(title = "方案名称")
    private String projectName;

    @Schema(title = "boCode")
    private String boCode;

    @Schema(title = "活动明细行号")
    private String activityItemRowNum;
    @Schema(title = "活动明细编码")
    private String activityItemCode;
    @Schema(title = "活动模板具体类型")
    private String activityTemplateCode;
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
    @Schema(title = "方案类型编码", description = "费用科目编码")
    private String expenseTypeCode;
    @Schema(title = "方案类型名称", description = "费用科目名称")
    private String expenseTypeName;
    @Schema(title = "活动开始时间")
    private LocalDate activityStartDate;
    @Schema(title = "活动结束时间")
    private LocalDate activityEndDate;
    @Schema(title = "费用开始时间")
    private LocalDate expenseStartDate;
    @Schema(title = "费用结束时间")
    private LocalDate expenseEndDate;

    @Schema(title = "成本中心编码")
    private String costCenterCode;
    @Schema(title = "成本中心名称")
    private String costCenterName;

    @Schema(title = "渠道编码")
    private String channelCode;
    @Schema(title = "渠道名称")
    private String channelName;

    /**
     * The tax-inclusive and tax-exclusive request amounts are independent fields, and this class
     * never derives one from the other through activityTaxRate.
     */
    @Schema(title = "申请含税金额")
    private BigDecimal amountWithTax;
    @Schema(title = "申请税率")
    private BigDecimal activityTaxRate;

    /**
     * hidden = true keeps this raw list of payment-method strings out of the generated API schema,
     * while paymentMethodName and paymentMethodList, under the same title, are the documented
     * forms.
     */
    @Schema(title = "支付方式", hidden = true)
    private List<String> paymentMethod;
    @Schema(title = "支付方式")
    private String paymentMethodName;
    @Schema(title = "支付方式")
    private List<DataSupportVO> paymentMethodList;

    @Schema(title = "申请未税金额")
    private BigDecimal amountWithoutTax;

    /**
     * Three amount groups follow here and below: already closed, this closure (conclusion fields)
     * and the remainder (residue fields). Each is a separately set field, and this class keeps no
     * sums between them.
     */
    @Schema(title = "已结案含税金额")
    private BigDecimal doneClosureWithTaxAmount;
    @Schema(title = "已结案税额")
    private BigDecimal doneClosureTaxAmount;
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

    @Schema(title = "结案截止日期")
    private LocalDate conclusionDeadlineDate;
    @Schema(title = "实际销售额(含税)")
    private BigDecimal totalSalesWithTax;
    @Schema(title = "实际销售额(未税)")
    private BigDecimal totalSalesWithoutTax;
    @Schema(title = "系统计算结案金额(未税)")
    private BigDecimal systemCulClosureWithoutTaxAmount;
    @Schema(title = "系统计算结案金额(含税)")
    private BigDecimal systemCulClosureWithTaxAmount;
    /**
     * The BI sales figures sit beside totalSalesWithTax and totalSalesWithoutTax as separate
     * fields, and nothing in this class reconciles the two sources.
     */
    @Schema(title = "BI实际销售额(未税)")
    private BigDecimal biTotalSalesWithoutTax;
    @Schema(title = "BI实际销售额(含税)")
    private BigDecimal biTotalSalesWithTax;

    /**
     * Starts as FALSE, so an item whose expense type has no settings reports false rather than
     * null. setExpenseInfo overwrites it only when settings are present.
     */
    @Schema(title = "是否SFA执行,true:是 false:否")
    private Boolean sfaPerform = Boolean.FALSE;
    @Schema(title = "结案材料")
    private List<PaymentDataDTO> paymentDataList;

    /**
     * The value is one of the lowercase codes none, any or all, mapping in that order to not
     * closed, partly closed and finally closed.
     */
    @Schema(title = "结案状态", description = "【未结案，部分结案，最终结案】none any all")
    private String conclusionStatus;
    @Schema(title = "组织编码")
    private String hierarchyCode;
    @Schema(title = "组织名称")
    private String hierarchyName;
    @Schema(title = "是否关闭")
    private Boolean isClose;

    @Schema(title = "送达方编码")
    private String shipToCode;
    @Schema(title = "送达方名称")
    private String shipToName;
    @Schema(title = "预估销量")
    private BigDecimal salesForecast;
    @Schema(title = "核销上限")
    private BigDecimal paymentCeiling;

    @Schema(title = "活动形式")
    private String activityMechanism;
    @Schema(title = "活动形式名称")
    private String activityMechanismName;

    @Schema(title = "金额按月拆分Json")
    private List<TsSplitByDateDTO> tsSplitByDate;
    /**
     * Each element is one FinancialAccrual row, declared as a nested class at the end of this
     * class.
     */
    @Schema(title = "计提列表")
    private List<FinancialAccrual> accrualList;

    @Schema(title = "门店信息")
    private ActivityItemStoreDTO storeInfo;
    @Schema(title = "活动明细拆分到门店列表")
    private List<SplitActivityItemByMonthAndStoreVO> storeList;

    @Schema(title = "结案含税金额")
    private BigDecimal conclusionAmountWithTax;
    @Schema(title = "结案税额")
    private BigDecimal conclusionTax;
    @Schema(title = "结案不含税金额")
    private BigDecimal conclusionAmountWithoutTax;

    @Schema(title = "剩余可结案金额含税")
    private BigDecimal residueConclusionAmountWithTax;
    @Schema(title = "剩余可结案金额不含税")
    private BigDecimal residueConclusionAmountWithoutTax;

    private MaterialSelectVO materialSelectVO;

    /**
     * This code says which of the scope lists below applies. Several lists exist because each
     * scope kind is held both as codes or ids and as echo-back objects for display.
     */
    @Schema(title = "产品范围类型：all,tag,sku,其他")
    private String materialTagType;
    @Schema(title = "产品系列范围，code集合")
    private List<String> materialSeriesRange;
    @Schema(title = "产品系列返回值")
    private List<MaterialListDTO> materialSeriesRangeList;
    @Schema(title = "标签范围，id")
    private List<Long> materialTag;
    @Schema(title = "SKUcode集合")
    private List<String> materialRange;

    @Schema(title = "sku返回值（包含name）（前端回显，展示用）")
    private List<MaterialListDTO> materialList;

    @Schema(title = "产品系列对象列表(回显)")
    private List<MaterialSeriesScopeRangeVO> materialSeriesRangeObjList;
    @Schema(title = "产品对象列表(回显)")
    private List<ProjectMaterialVO> materialObjList;
    @Schema(title = "产品对象列表(回显)")
    private List<ProjectTagVO> materialTagObjList;

    /**
     * If expenseTypeSettingsList is null or empty, nothing changes: sfaPerform keeps its current
     * value and paymentDataList is left as it was. Otherwise it builds one PaymentDataDTO per
     * setting, in list order, and duplicate paymentData keys give duplicate entries.
     */
    public void setExpenseInfo(Map<String, String> paymentDataMap, List<DcExpenseTypeSettingsVO> expenseTypeSettingsList) {
        if (CollectionUtils.isNotEmpty(expenseTypeSettingsList)) {
            // Only the first setting's flag counts. For example, settings [A with sfaPerform true,
            // B with false] yield true.
            setSfaPerform(expenseTypeSettingsList.get(0).getSfaPerform());
            List<PaymentDataDTO> paymentDataList = expenseTypeSettingsList.stream().map(
                    s -> {
                        // Pairs the setting's paymentData key with its value looked up in
                        // paymentDataMap. Hutool's getStr returns null for a missing key or a null
                        // map, so with map {"invoice":"f.pdf"} a setting "contract" gives
                        // ("contract", null) rather than an error.
                        return new PaymentDataDTO(s.getPaymentData(), MapUtil.getStr(paymentDataMap, s.getPaymentData()));
                    }
            ).collect(Collectors.toList());
            // Replaces the whole list, so any entries set earlier are discarded.
            setPaymentDataList(paymentDataList);
        }
    }

    /**
     * 计提列表
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class FinancialAccrual {
        /**
         * Each row pairs one item code with one expense month and keeps plan and actual amounts
         * with and without tax. The all-args constructor takes arguments in field declaration
         * order, so reordering these fields silently changes what positional callers assign.
         */
        @Schema(title = "活动条款code")
        private String activityItemCode;
        @Schema(title = "费用年月")
        private Integer expenseYearMonth;
        @Schema(title = "销量")
        private BigDecimal baseGs;
        @Schema(title = "计划含税金额")
        private BigDecimal planTsWithTax;
        @Schema(title = "计划未税金额")
        private BigDecimal planTsWithoutTax;
        @Schema(title = "实际承付金额，根据计算方式不同，入库的场景不同：\n" +
                "固定金额：actual_ts = initial、gap 状态金额\n" +
                "百分比(销量基础)：trueUp计算出的实际承付金额")
        private BigDecimal actualTsWithTax;
        @Schema(title = "实际承付金额，根据计算方式不同，入库的场景不同：\n" +
                "固定金额：actual_ts = initial、gap 状态金额\n" +
                "百分比(销量基础)：trueUp计算出的实际承付金额")
        private BigDecimal actualTsWithoutTax;
    }
}
