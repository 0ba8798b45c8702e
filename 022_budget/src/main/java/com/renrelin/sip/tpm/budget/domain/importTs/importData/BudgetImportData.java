/*
 * Holds one imported budget row: the dimension values inherited from BudgetDimensions plus
 * per-month amounts and ratios keyed by month label. Parsing code fills it through setters and
 * addMonthlyAmount, and mergeRows adds another instance's monthly amounts into this one.
 * checkRequired appends validation text to messageList rather than throwing. Most accessors
 * resolve a header's objectField to a public getter by reflection and fall back to the month maps
 * when no getter exists, so header field names and getter names must stay in step. Several string
 * keys join dimension values in a fixed order and are compared with keys built from allocation
 * codes.
 */
package com.renrelin.sip.tpm.budget.domain.importTs.importData;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ReflectUtil;

import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.tpm.budget.domain.budgetTable.entity.BudgetTableHeader;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsAllocation;
import com.renrelin.sip.tpm.budget.utils.BigDecimalUtil;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableVO;
import com.renrelin.sip.utils.Asserts;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * Lombok generates the plain accessors, and equals includes the superclass fields; the gsTotal and
 * tsTotal accessors are written by hand below.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@Slf4j
public class BudgetImportData extends BudgetDimensions {
	//月度金额
	private Map<String, BigDecimal> monthlyAmountMap = new HashMap<>();

	//月度比例
	private Map<String, BigDecimal> monthlyRatioMap = new HashMap<>();

	//月度比例String
	private Map<String, String> monthlyRatioStrMap = new HashMap<>();

	/**
	 * Filled from text by setGsTotal, while getGsTotal recomputes its result from the month map.
	 */
	private BigDecimal gsTotal;

	private BigDecimal tsTotal;

	/**
	 * Validation messages collected by checkRequired; entries are only appended, so calling it
	 * twice on the same row duplicates them.
	 */
	private List<String> messageList = new ArrayList<>();

	/**
	 * Replaces any amount already stored for that month; mergeRows adds amounts instead.
	 */
	public void addMonthlyAmount(String month, BigDecimal amount) {
		this.monthlyAmountMap.put(month, amount);
	}

	public void addMonthlyRatio(String month, BigDecimal amount) {
		this.monthlyRatioMap.put(month, amount);
	}

	/**
	 * Builds one value per header, in header order; objectField 'sku' maps to getSku(). When no
	 * public getter exists, as for a month column, the cell comes from monthlyAmountMap under the
	 * same objectField, or null if absent.
	 */
	public List<Object> convertRow(List<BudgetTableHeader> headerList) {
		List<Object> row = new ArrayList<>();
		for (BudgetTableHeader header : headerList) {
			try {
				String fieldName = header.getObjectField();
				// getMethod sees only public methods, including those inherited from
				// BudgetDimensions; upper-casing the first character turns 'budgetOwner' into
				// getBudgetOwner.
				Method getterMethod = this.getClass().getMethod("get" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1));
				row.add(getterMethod.invoke(this));
			} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
				row.add(this.getMonthlyAmountMap().get(header.getObjectField()));
			}
		}
		return row;
	}

	/**
	 * Same lookup as the single-argument form, but tsOrRatio picks the fallback: exactly 'ts'
	 * reads amounts, and any other value, null included, reads the formatted ratio strings.
	 */
	public List<Object> convertRow(List<BudgetTableHeader> headerList, String tsOrRatio) {
		List<Object> row = new ArrayList<>();
		for (BudgetTableHeader header : headerList) {
			try {
				String fieldName = header.getObjectField();
				Method getterMethod = this.getClass().getMethod("get" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1));
				row.add(getterMethod.invoke(this));
			} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
				if (StringUtils.equals("ts", tsOrRatio)) {
					row.add(this.getMonthlyAmountMap().get(header.getObjectField()));
				} else {
					row.add(this.getMonthlyRatioStrMap().get(header.getObjectField()));
				}
			}
		}
		return row;
	}

	/**
	 * 验证必传  若isTS为true  为金额必传  反之  为销量必传
	 */
	public void checkRequired(List<BudgetTableHeader> headerList, Boolean isTs, Map<String, BudgetTableHeader> selectorMap) {
		// This check runs before the per-header loop, so a row with no month entries still gets
		// the per-header messages as well.
		if (this.getMonthlyAmountMap() == null || this.getMonthlyAmountMap().isEmpty()) {
			if (isTs) {
				this.messageList.add(I18nUtil.getMessage("预算金额不能全部为空；"));
			} else {
				this.messageList.add(I18nUtil.getMessage("销量目标不能全部为空;"));
			}
		}
		for (BudgetTableHeader header : headerList) {
			try {
				String fieldName = header.getObjectField();
				// Headers coded 'month' read the whole month map through its existing getter, so
				// the null check below applies to the map, not to one month's amount.
				Method getterMethod = this.getClass().getMethod("month".equals(header.getCode()) ? "getMonthlyAmountMap" : "get" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1));
				Object value = getterMethod.invoke(this);
				// A required header with no value gets one message, and continue skips the
				// selector and month checks for it.
				if (value == null && header.getIsRequired()) {
					this.messageList.add(I18nUtil.getMessage(header.getName()) + I18nUtil.getMessage("不能为空;"));
					continue;
				} else {
					// Selector validation applies only to String values whose header code has an
					// entry in selectorMap, and the value must equal one of its selectorData
					// entries.
					BudgetTableHeader selectorHeader = selectorMap.get(header.getCode());
					if (value instanceof String && selectorHeader != null) {
						if (!selectorHeader.getSelectorData().contains(value.toString())) {
							this.messageList.add(I18nUtil.getMessage(header.getName()) + I18nUtil.getMessage("所选值无效;"));
						}
					}
				}

				// An empty optional dimension is set to an empty string when it belongs to the
				// active kind: allocation dimensions for TS imports, GS dimensions otherwise. &&
				// binds tighter than ||, so the test reads (isTs and allocation) or (not isTs and
				// GS).
				if (value == null && !header.getIsRequired()) {
					if (isTs && header.getIsAllocationDimension() || !isTs && header.getIsGsDimension()) {
						ReflectUtil.setFieldValue(this, fieldName, "");
					}
				}

				// Month headers have no getter of their own and read the month amount map instead;
				// the first label is used as the month key, and negative amounts are reported.
				if ("month".equals(header.getCode())) {
					// The two branches differ only in message text; a null month amount passes.
					if (isTs) {
						if (monthlyAmountMap.get(header.getLabel().get(0)) != null && monthlyAmountMap.get(header.getLabel().get(0)).compareTo(BigDecimal.ZERO) < 0) {
							this.messageList.add(header.getName() + I18nUtil.getMessage("预算金额必须≥0;"));
						}
					} else {
						if (monthlyAmountMap.get(header.getLabel().get(0)) != null && monthlyAmountMap.get(header.getLabel().get(0)).compareTo(BigDecimal.ZERO) < 0) {
							this.messageList.add(header.getName() + I18nUtil.getMessage("销量目标必须≥0;"));
						}
					}
				}
			} catch (NoSuchMethodException ignored) {
			} catch (IllegalAccessException | InvocationTargetException e) {
				// A reflection failure on one header is logged, and the loop moves on to the next
				// header.
				log.error("发生了异常: ", e);
			}
		}
	}

	/**
	 * Adds nextRow's amounts into this row month by month and returns this; Asserts.fail is passed
	 * true when the two rowIndex values differ. Example: this {01:10} and next {01:5} give
	 * {01:15}. For a month only nextRow has, BigDecimalUtil.add receives null as its first
	 * argument, and months only in this row stay unchanged.
	 */
	public BudgetImportData mergeRows(BudgetImportData nextRow) {
		Asserts.fail(!isSameRow(nextRow), "行号不一致");
		nextRow.getMonthlyAmountMap().forEach((k, v) -> this
				.getMonthlyAmountMap()
				.put(k, BigDecimalUtil
						.add(this.getMonthlyAmountMap().get(k), v)));
		return this;
	}

	/**
	 * Builds yearMonth, then each listed dimension's value, each followed by '-', skipping 'time'.
	 * Example: dimensionList [channel, sku] with channel C1, sku S1 and yearMonth Y gives
	 * 'Y-C1-S1-'. A null value is appended as 'null-'; a dimension with no getter prints its stack
	 * trace and is left out.
	 */
	public String getSalesKey(List<String> dimensionList, String yearMonth) {
		StringBuilder builder = new StringBuilder();
		builder.append(yearMonth + "-");
		for (String fieldName : dimensionList) {
			if (fieldName.equals("time")) {
				continue;
			}
			try {
				Method getterMethod = this.getClass().getMethod("get" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1));
				builder.append(getterMethod.invoke(this) + "-");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return builder.toString();
	}

	public BudgetImportData() {
	}

	/**
	 * Fills the dimension fields with display names, not codes, from the availability view, and
	 * assigns its TS, ratio and ratio-string maps to this row.
	 */
	public BudgetImportData(BudgetAvailableVO availableVO) {
		this.setBudgetOwner(availableVO.getBoName());
		this.setBudgetTemplate(availableVO.getBudgetTemplateName());
		this.setBudgetType(availableVO.getBudgetTypeName());
		this.setHierarchy(availableVO.getHierarchyName());
		this.setChannel(availableVO.getChannelName());
		this.setSoldTo(availableVO.getDistributorName());
		this.setAccountGroup(availableVO.getAccountGroupName());
		this.setSupplyType(availableVO.getSupplyTypeName());
		this.setMaterialSeries(availableVO.getSeriesName());
		this.setSku(availableVO.getSkuName());
		this.setNewProduct(availableVO.getNewProductName());
		this.setExpenseType(availableVO.getExpenseTypeName());
		this.setProjectTheme(availableVO.getProjectThemeName());
		this.setMonthlyAmountMap(availableVO.getTsMap());
		this.setMonthlyRatioMap(availableVO.getRatioMap());
		this.setMonthlyRatioStrMap(availableVO.getRatioStrMap());
		this.setCommitmentItem(availableVO.getCommitmentItem());
	}

	/**
	 * Joins all thirteen dimension values with no separator, so each null field contributes the
	 * text 'null'.
	 */
	public String getKey() {
		return getBudgetOwner()
				+ getBudgetTemplate()
				+ getBudgetType()
				+ getHierarchy()
				+ getChannel()
				+ this.getSoldTo()
				+ this.getAccountGroup()
				+ this.getSupplyType()
				+ this.getMaterialSeries()
				+ this.getSku()
				+ this.getNewProduct()
				+ this.getExpenseType()
				+ this.getProjectTheme();
	}

	/**
	 * Same join as getKey without hierarchy, giving twelve parts.
	 */
	public String getWithOutHierarchyKey() {
		return getBudgetOwner()
				+ getBudgetTemplate()
				+ getBudgetType()
				+ getChannel()
				+ this.getSoldTo()
				+ this.getAccountGroup()
				+ this.getSupplyType()
				+ this.getMaterialSeries()
				+ this.getSku()
				+ this.getNewProduct()
				+ this.getExpenseType()
				+ this.getProjectTheme();
	}

	/**
	 * Uses the code part of each 'code/name' value and leaves out hierarchy and budgetTemplate,
	 * giving eleven parts in the same order getTsByDimension builds its key. Changing either order
	 * breaks the match. A null field comes back from getSplitCode as null and is appended as
	 * 'null'.
	 */
	public String getWithOutHierarchyCodeKey() {
		return getSplitCode(getBudgetOwner())
				+ getSplitCode(getBudgetType())
				+ getSplitCode(getChannel())
				+ getSplitCode(this.getSoldTo())
				+ getSplitCode(this.getAccountGroup())
				+ getSplitCode(this.getSupplyType())
				+ getSplitCode(this.getMaterialSeries())
				+ getSplitCode(this.getSku())
				+ getSplitCode(this.getNewProduct())
				+ getSplitCode(this.getExpenseType())
				+ getSplitCode(this.getProjectTheme());
	}

	/**
	 * Returns the text before the first '/': 'C01/Retail' gives 'C01', and a value without '/'
	 * comes back whole. Null stays null and an empty string stays empty.
	 */
	public String getSplitCode(String codeAndName) {
		if (codeAndName == null) {
			return null;
		}
        if (StringUtils.isEmpty(codeAndName)) {
            return "";
        }
        return codeAndName.split("/")[0];
	}


	/**
	 * Returns this row's amount for the allocation's time when the allocation's eleven codes,
	 * joined in the same order, equal getWithOutHierarchyCodeKey. A mismatch, a null allocation or
	 * a missing month yields zero. A month key present with a null value returns null.
	 */
	public BigDecimal getTsByDimension(BudgetDimensionsAllocation dimension) {
		if (dimension == null) {
			return BigDecimal.ZERO;
		}
		String key = dimension.getBoCode() +
				dimension.getBudgetTypeCode() +
				dimension.getChannelCode() +
				dimension.getDistributorCode() +
				dimension.getAccountGroupCode() +
				dimension.getSupplyType() +
				dimension.getSeriesCode() +
				dimension.getSkuCode() +
				dimension.getNewProduct() +
				dimension.getExpenseTypeCode() +
				dimension.getProjectThemeCode();
		if (key.equals(this.getWithOutHierarchyCodeKey()) && CollUtil.isNotEmpty(this.monthlyAmountMap) && this.monthlyAmountMap.containsKey(dimension.getTime())) {
			return this.monthlyAmountMap.get(dimension.getTime());
		}
		return BigDecimal.ZERO;
	}

	/**
	 * 清除非维度以及gs维度的数据
	 *
	 * @param dimensionCodes
	 */
	public void clearNotAllocationDimensionOrGsDimensionData(List<String> dimensionCodes) {
		// Each dimension absent from dimensionCodes is set to null; codes must match field names
		// such as 'soldTo' exactly. budgetTemplate is never cleared here.
		if (!dimensionCodes.contains("hierarchy") && this.getHierarchy() != null) {
			this.setHierarchy(null);
		}
		if (!dimensionCodes.contains("soldTo") && this.getSoldTo() != null) {
			this.setSoldTo(null);
		}
		if (!dimensionCodes.contains("accountGroup") && this.getAccountGroup() != null) {
			this.setAccountGroup(null);
		}
		if (!dimensionCodes.contains("supplyType") && this.getSupplyType() != null) {
			this.setSupplyType(null);
		}
		if (!dimensionCodes.contains("materialSeries") && this.getMaterialSeries() != null) {
			this.setMaterialSeries(null);
		}
		if (!dimensionCodes.contains("sku") && this.getSku() != null) {
			this.setSku(null);
		}
		if (!dimensionCodes.contains("newProduct") && this.getNewProduct() != null) {
			this.setNewProduct(null);
		}
		if (!dimensionCodes.contains("budgetType") && this.getBudgetType() != null) {
			this.setBudgetType(null);
		}
		if (!dimensionCodes.contains("expenseType") && this.getExpenseType() != null) {
			this.setExpenseType(null);
		}
		if (!dimensionCodes.contains("projectTheme") && this.getProjectTheme() != null) {
			this.setProjectTheme(null);
		}
		if (!dimensionCodes.contains("channel") && this.getChannel() != null) {
			this.setChannel(null);
		}
		if (!dimensionCodes.contains("budgetOwner") && this.getBudgetOwner() != null) {
			this.setBudgetOwner(null);
		}
	}

	/**
	 * Returns the getter value as text for the header's objectField. It returns null when no
	 * public getter exists, or when the value is null, because the resulting NullPointerException
	 * is caught and logged.
	 */
	public String getSelectData(BudgetTableHeader header) {
		try {
			String fieldName = header.getObjectField();
			Method getterMethod = this.getClass().getMethod("get" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1));
			return getterMethod.invoke(this).toString();
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | NullPointerException e) {
			log.error(e.getMessage());
			return null;
		}
	}

	/**
	 * Takes text and parses it with parseStringToBigDecimal, so unparseable input stores null.
	 */
	public void setGsTotal(String gsTotal) {
		this.gsTotal = BudgetTemplateListener.parseStringToBigDecimal(gsTotal);
	}

	public void setTsTotal(String tsTotal) {
		this.tsTotal = BudgetTemplateListener.parseStringToBigDecimal(tsTotal);
	}

	/**
	 * Sums every value in monthlyAmountMap from zero with BigDecimalUtil.add; for example, {01:10,
	 * 02:5} gives 15.
	 */
	public BigDecimal getGsTotal() {
		return this.monthlyAmountMap.entrySet().stream().map(Map.Entry::getValue)
				.reduce(BigDecimal.ZERO, (sum, value) -> BigDecimalUtil.add(sum, value));
	}

	/**
	 * Computed exactly as getGsTotal, from the same month amounts.
	 */
	public BigDecimal getTsTotal() {
		return this.monthlyAmountMap.entrySet().stream().map(Map.Entry::getValue)
				.reduce(BigDecimal.ZERO, (sum, value) -> BigDecimalUtil.add(sum, value));
	}

}
