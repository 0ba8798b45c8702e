/*
 * Holds one closure detail row that ties a closure document to one budget item line, storing
 * flattened codes and names, tax and amount figures, and the budget item and its material list as
 * JSON text. toVO turns a row into the view object: most columns are copied as they are, and both
 * JSON columns are parsed with fastjson to fill the remaining view fields.
 */
package com.renrelin.sip.closure.domain.closure.entity;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.closure.vo.ActivityClosureItemVO;
import com.renrelin.sip.closure.vo.MaterialSelectVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * callSuper = true makes equals and hashCode include the BaseEntity fields, such as the id read in
 * toVO, so two rows with equal columns but different ids are not equal.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@TableName(ClosureActivityItem.TABLE_NAME)
public class ClosureActivityItem extends BaseEntity {
	
	public static final String TABLE_NAME = "closure_activity_item";

	/**
	 * 关账单ID
	 */
	private Long closureId;

	/**
	 * 关账明细编号
	 */
	private String closureRowNum;

	/**
	 * 预算单ITEM编号
	 */
	private String activityItemCode;

	/**
	 * 预算单ITEM行号
	 */
	private String activityItemRowNum;

	/**
	 * 预算单ITEM值
	 */
	private String activityItemJson;

	/** 预算单ITEM物料列表*/
	private String activityItemMaterialJson;

	/**
	 * Sold To代码
	 */
	private String soldToCode;

	/**
	 * Sold To名称
	 */
	private String soldToName;

	/**
	 * 帐户组代码
	 */
	private String accountGroupCode;

	/**
	 * 帐户组名称
	 */
	private String accountGroupName;

	/**
	 * 供应商代码
	 */
	private String vendorCode;

	/**
	 * 供应商名称
	 */
	private String vendorName;

	/**
	 * 层级
	 */
	private String hierarchyCode;

	/**
	 * 费用类型编码
	 */
	private String expenseTypeCode;

	/**
	 * 费用类型名称
	 */
	private String expenseTypeName;
	/**
	 * 成本中心编码
	 */
	private String costCenterCode;

	/**
	 * 成本中心名称
	 */
	private String costCenterName;

	/**
	 * 付款方式
	 */
	private String paymentMethod;

	/**
	 * 税率（%）
	 */
	private BigDecimal taxRate;

	/**
	 * 总sales基数
	 */
	private BigDecimal salesAmount;

	/**
	 * 关账金额(系统计算不可修改)
	 */
	private BigDecimal systemCalculateAmount;

	/**
	 * 总销售额(不含税)
	 */
	private BigDecimal totalSalesWithoutTax;

	/**
	 * 总销售额(含税)
	 */
	private BigDecimal totalSalesWithTax;

	/**
	 * 本次关账金额(含税)
	 */
	private BigDecimal closureWithTaxAmount;

	/**
	 * 本次关账金额(不含税)
	 */
	private BigDecimal closureWithoutTaxAmount;

	/**
	 * 累计关账金额(含税)
	 */
	private BigDecimal doneClosureWithTaxAmount;

	/**
	 * 累计关账金额(不含税)
	 */
	private BigDecimal doneClosureWithoutTaxAmount;

	/**
	 * 占百分比（%）
	 */
	private BigDecimal weight;

	/**
	 * 是否最后一次关账
	 */
	private Boolean isFinal;
	
	/**是否结算（关账）*/
	private Boolean isSettle;

	private Long closureCeilId;

	/**
	 * 备注
	 */
	private String remark;

	/** 这一期是否有附件，有附件的为含税*/
	private String isHaveTax;

	/**
	 * Reads only from the item argument and never from this instance, so callers can pass any row.
	 * salesAmount, hierarchyCode, the two cumulative closure amounts, isSettle, closureCeilId and
	 * isHaveTax are not carried into the view object.
	 */
	public ActivityClosureItemVO toVO(ClosureActivityItem item) {
		ActivityClosureItemVO itemVO = new ActivityClosureItemVO();
		itemVO.setId(item.getId());
		itemVO.setClosureId(item.getClosureId());
		itemVO.setClosureRowNum(item.getClosureRowNum());
		itemVO.setActivityItemCode(item.getActivityItemCode());
		itemVO.setActivityItemRowNum(item.getActivityItemRowNum());
		itemVO.setSoldToCode(item.getSoldToCode());
		itemVO.setSoldToName(item.getSoldToName());
		itemVO.setAccountGroupCode(item.getAccountGroupCode());
		itemVO.setAccountGroupName(item.getAccountGroupName());
		itemVO.setVendorCode(item.getVendorCode());
		itemVO.setVendorName(item.getVendorName());
		itemVO.setExpenseTypeCode(item.getExpenseTypeCode());
		itemVO.setExpenseTypeName(item.getExpenseTypeName());
		itemVO.setCostCenterCode(item.getCostCenterCode());
		itemVO.setCostCenterName(item.getCostCenterName());
		itemVO.setPaymentMethod(item.getPaymentMethod());
		// The material column is stored as JSON text and is parsed here into MaterialSelectVO
		// rather than copied as a string.
		itemVO.setMaterialSelectVO(JSON.parseObject(item.getActivityItemMaterialJson(), MaterialSelectVO.class));

		itemVO.setTotalSalesWithTax(item.getTotalSalesWithTax());
		itemVO.setTotalSalesWithoutTax(item.getTotalSalesWithoutTax());
		// The system-calculated closure amount goes into the view field
		// systemCulClosureWithTaxAmount, so the two names differ across the mapping.
		itemVO.setSystemCulClosureWithTaxAmount(item.getSystemCalculateAmount());
		itemVO.setClosureWithoutTaxAmount(item.getClosureWithoutTaxAmount());
		itemVO.setClosureWithTaxAmount(item.getClosureWithTaxAmount());
		itemVO.setTaxRate(item.getTaxRate());
		itemVO.setIsFinal(item.getIsFinal());
		itemVO.setRemark(item.getRemark());
		itemVO.setWeight(item.getWeight());
		// Dates, pre-tax and after-tax amounts, sales basis, calculation type and the activity,
		// project and mechanism codes and names are not entity columns; they exist only inside
		// activityItemJson. That column must therefore hold a JSON object, because the parsed
		// result is dereferenced on the following lines without a check.
		ActivityClosureItemDetailVO detailVO = JSON.parseObject(item.getActivityItemJson(), ActivityClosureItemDetailVO.class);
		itemVO.setExpenseStartDate(detailVO.getExpenseStartDate());
		itemVO.setExpenseEndDate(detailVO.getExpenseEndDate());
		itemVO.setAmountWithTax(detailVO.getAmountWithTax());
		itemVO.setAmountWithoutTax(detailVO.getAmountWithoutTax());
		itemVO.setCalcSalesBasis(detailVO.getCalcSalesBasis());
		itemVO.setCalculationType(detailVO.getCalculationType());
		itemVO.setActivityCode(detailVO.getActivityCode());
		itemVO.setActivityName(detailVO.getActivityName());
		itemVO.setProjectCode(detailVO.getProjectCode());
		itemVO.setProjectName(detailVO.getProjectName());
		itemVO.setActivityMechanism(detailVO.getActivityMechanism());
		itemVO.setActivityMechanismName(detailVO.getActivityMechanismName());
		return itemVO;
	}

}
