/*
 * Carries one time slice of budget control (dimension ids, time label and name, and three amounts)
 * for display, with the amounts hidden unless the show flag allows them. The constructors turn
 * each BigDecimal amount into text once, and the hand-written getters decide at read time whether
 * that text or a mask is returned. Because these getters exist, Lombok's @Data does not generate
 * its own for these three fields, so JSON output and callers both see the masked values.
 */
package com.renrelin.sip.tpm.budget.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description 预算管控-时间维度
 */
@Data
@NoArgsConstructor
@Schema(title = "")
public class BudgetControlTimeTsVO {
	/**
	 * 控制维度id
	 */
	@Schema(title = "控制维度id")
	private Long controlDimensionId;

	/**
	 * 分配维度id
	 */
	@Schema(title = "分配维度id")
	private Long allocationDimensionId;

	/**
	 * 时间
	 */
	@Schema(title = "时间")
	private String allocationTime;

	/**
	 * 对应时间维度
	 */
	@Schema(title = "时间")
	private String allocationTimeName;

	/**
	 * 分配预算金额
	 */
	@Schema(title = "分配预算金额")
	private String importTs;

	/**
	 * 已占用预算
	 */
	@Schema(title = "已占用预算")
	private String occupyTs;

	/**
	 * 可用预算
	 */
	@Schema(title = "可用预算")
	private String availableTs;

	/**
	 * 是否显示金额
	 */
	private String selectBudgetShowSurplus;

	/**
	 * Use this constructor when no allocation dimension applies; it passes null for
	 * allocationDimensionId and keeps every other argument as given.
	 */
	public BudgetControlTimeTsVO(Long controlDimensionId, String allocationTime, String allocationTimeName,
								 BigDecimal importTs, BigDecimal occupyTs, BigDecimal availableTs, String selectBudgetShowSurplus) {
		this(controlDimensionId, null, allocationTime, allocationTimeName, importTs, occupyTs, availableTs, selectBudgetShowSurplus);
	}

	public BudgetControlTimeTsVO(Long controlDimensionId, Long allocationDimensionId, String allocationTime, String allocationTimeName,
								 BigDecimal importTs, BigDecimal occupyTs, BigDecimal availableTs, String selectBudgetShowSurplus) {
		this.controlDimensionId = controlDimensionId;
		this.allocationDimensionId = allocationDimensionId;
		this.allocationTime = allocationTime;
		this.allocationTimeName = allocationTimeName;
		// A null amount becomes an empty string, not "null". BigDecimal.toString may use exponent
		// notation, so a value such as new BigDecimal("1E+3") is stored as "1E+3" rather than
		// "1000".
		this.importTs = importTs == null ? "" : importTs.toString();
		this.occupyTs = occupyTs == null ? "" : occupyTs.toString();
		this.availableTs = availableTs == null ? "" : availableTs.toString();
		this.selectBudgetShowSurplus = selectBudgetShowSurplus;
	}

	/**
	 * Only the exact string "1" shows the real amount. Null, "0" or any other flag returns "***",
	 * so a caller cannot tell a hidden amount from a present one. Setters still store the raw
	 * value.
	 */
	public String getImportTs() {
		if ("1".equals(selectBudgetShowSurplus)) {
			return importTs;
		}
		return "***";
	}

	/**
	 * Masked by the same "1" rule as getImportTs.
	 */
	public String getOccupyTs() {
		if ("1".equals(selectBudgetShowSurplus)) {
			return occupyTs;
		}
		return "***";
	}

	/**
	 * Masked by the same "1" rule as getImportTs.
	 */
	public String getAvailableTs() {
		if ("1".equals(selectBudgetShowSurplus)) {
			return availableTs;
		}
		return "***";
	}
}
