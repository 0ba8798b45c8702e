/*
 * Carries one activity detail line's data for a closure application: project, activity, customer,
 * vendor, expense type, applied and already-closed amounts, sales basis, payment details and
 * history. Lombok generates the accessors, and three helper methods use them to fill derived
 * fields from other data: closed totals with their tax difference, the SFA flag and closure
 * materials from expense type settings, and the historical tax rate and payment method from
 * earlier closure lines keyed by this line's activity item code.
 */
package com.renrelin.sip.closure.vo;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.NumberUtil;

import com.renrelin.sip.closure.dto.PaymentDataDTO;
import com.renrelin.sip.closure.dto.PaymentMethodDTO;
import com.renrelin.sip.dataCenter.vo.DcExpenseTypeSettingsVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.ToString;

import org.apache.commons.collections4.CollectionUtils;

@Data
@ToString
public class ActivityClosureItemApplyVO {

	@Schema(title = "方案id")
	private Long projectId;

	@Schema(title = "方案编号")
	private String projectCode;

	@Schema(title = "方案名称")
	private String projectName;

	@Schema(title = "活动系统编码")
	private String activityCode;

	@Schema(title = "活动名称")
	private String activityName;

	@Schema(title = "活动明细id")
	private String activityItemId;

	@Schema(title = "活动明细行号")
	private String activityItemRowNum;

	@Schema(title = "活动明细编码")
	private String activityItemCode;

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
	private LocalDate expenseStartDate;

	@Schema(title = "活动结束时间")
	private LocalDate expenseEndDate;

	@Schema(title = "产品列表")
	private List<MaterialListVO> materialList;

	@Schema(title = "成本中心编码")
	private String costCenterCode;

	@Schema(title = "成本中心名称")
	private String costCenterName;

	@Schema(title = "申请含税金额")
	private BigDecimal amountWithTax;

	@Schema(title = "申请税率")
	private BigDecimal activityTaxRate;

	/**
	 * Plain payment method values, hidden from the API schema; the structured form is in
	 * paymentMethodList.
	 */
	@Schema(title = "支付方式",hidden = true)
	private List<String> paymentMethod;

	@Schema(title = "支付方式")
	private List<PaymentMethodDTO> paymentMethodList;

	@Schema(title = "申请未税金额")
	private BigDecimal amountWithoutTax;

	@Schema(title = "已结案含税金额")
	private BigDecimal doneClosureWithTaxAmount;

	/**
	 * Not supplied directly by setDoneClosureAmount; it is derived there as with-tax minus
	 * without-tax.
	 */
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

	/**
	 * Defaults to TRUE, so actual sales are treated as editable unless a caller sets this to
	 * false.
	 */
	@Schema(title = "是否可输入实际销售额，true:是  false:否")
	private Boolean totalSalesWithTaxBool = Boolean.TRUE;

	@Schema(title = "实际销售额(含税)")
	private BigDecimal totalSalesWithTax;
	
	@Schema(title = "BI实际销售额(未税)")
	private BigDecimal biTotalSalesWithoutTax;
	
	@Schema(title = "BI实际销售额(含税)")
	private BigDecimal biTotalSalesWithTax;

	@Schema(title = "系统计算结案金额(含税)")
	private BigDecimal systemCulClosureWithTaxAmount;

	@Schema(title = "系统计算结案金额(未税)")
	private BigDecimal systemCulClosureWithoutTaxAmount;

	@Schema(title = "是否SFA执行,true:是 false:否")
	private Boolean sfaPerform = Boolean.FALSE;
	
	@Schema(title = "结案材料")
	private List<PaymentDataDTO> paymentDataList;
	
	@Schema(title = "历史结案税率")
	private BigDecimal hisTaxRate;
	
	@Schema(title = "历史支付方式编码")
	private String hisPaymentMethodCode;
	
	@Schema(title = "历史支付方式名称")
	private String hisPaymentMethodName;

	@Schema(title = "是否最终结案")
	private Boolean finalClosure;
	@Schema(title = "产品选择范围")
	private MaterialSelectVO materialSelectVO;
	@Schema(title = "活动机制/活动形式")
	private String activityMechanism;
	@Schema(title = "活动机制/活动形式")
	private String activityMechanismName;
	@Schema(title = "送达方编码")
	private String shipToCode;
	@Schema(title = "送达方名称")
	private String shipToName;
	@Schema(title = "渠道编码")
	private String channelCode;
	@Schema(title = "渠道名称")
	private String channelName;
	@Schema(title = "结案截止日期")
	private LocalDate conclusionDeadlineDate;
	@Schema(title = "预估销量")
	private BigDecimal salesForecast;
	@Schema(title = "核销上限")
	private BigDecimal paymentCeiling;
	@Schema(title = "活动明细拆分到门店列表")
	private List<ActivityClosureStoreSplitVO> storeList;

	/**
	 * Copies the already-closed totals from the sum object, which must not be null, and derives
	 * the tax part rather than reading it.
	 */
	public void setDoneClosureAmount(ActivityClosureItemSumAmountVO closureAmount){
		this.setDoneClosureWithTaxAmount(closureAmount.getClosureWithTaxAmount());

		this.setDoneClosureWithoutTaxAmount(closureAmount.getClosureWithoutTaxAmount());

		// Tax is the difference of the two totals, e.g. 113.00 with tax and 100.00 without gives
		// 13.00.
		this.setDoneClosureTaxAmount(NumberUtil.sub(closureAmount.getClosureWithTaxAmount(), closureAmount.getClosureWithoutTaxAmount()));
	}

	public void setExpenseInfo(Map<String, String> paymentDataMap, List<DcExpenseTypeSettingsVO> expenseTypeSettingsList){
		// With a null or empty settings list nothing is changed, so sfaPerform keeps its current
		// value and paymentDataList is left as it was.
		if(CollectionUtils.isNotEmpty(expenseTypeSettingsList)){
			// Only the first setting's flag is used, so the list order decides the flag when
			// settings disagree.
			this.setSfaPerform(expenseTypeSettingsList.get(0).getSfaPerform());

			// Builds one entry per setting, in list order, pairing the setting's payment data key
			// with its value looked up in paymentDataMap; duplicate keys give duplicate entries.
			List<PaymentDataDTO> paymentDataList = expenseTypeSettingsList.stream().map(s -> new PaymentDataDTO(s.getPaymentData(), MapUtil.getStr(paymentDataMap, s.getPaymentData()))).collect(Collectors.toList());
			this.setPaymentDataList(paymentDataList);
		}
	}

	public void setHisClosureInfo(Map<String, List<ActivityClosureItemListVO>> hisClosureItemMap, Map<String, String> paymentMethodMap){
		// The map must not be null; when no history exists for this item code, the his fields stay
		// unset.
		if (hisClosureItemMap.containsKey(this.getActivityItemCode())) {
			// Takes the first historical line for this item, so the list is expected to be
			// non-empty and its order decides which record is used.
			ActivityClosureItemListVO hisItemVo = hisClosureItemMap.get(this.getActivityItemCode()).get(0);
			this.setHisTaxRate(hisItemVo.getTaxRate());
			this.setHisPaymentMethodCode(hisItemVo.getPaymentMethod());
			// The name is resolved from the code through paymentMethodMap and is null when the
			// code has no entry.
			this.setHisPaymentMethodName(paymentMethodMap.get(hisItemVo.getPaymentMethod()));
		}
	}
}
