/*
 * Lists where a budget occupation comes from, either activity or payment write-off. queryByCode
 * turns a stored code back into its constant and returns null when nothing matches, including for
 * null.
 */
package com.renrelin.sip.tpm.budget.enums;

import java.util.Arrays;

import lombok.Getter;

/**
 * 预算占用来源
 *
 */
@Getter
public enum BudgetOccupySourceEnum {

	ACTIVITY("ACTIVITY", "活动占用"),
    PAYMENT("PAYMENT", "核销占用");

	private final String code;
	private final String message;

	BudgetOccupySourceEnum(String code, String message) {
		this.code = code;
		this.message = message;
	}
	
	public static BudgetOccupySourceEnum queryByCode(String code) {
		return Arrays.stream(BudgetOccupySourceEnum.values()).filter(item -> item.getCode().equals(code)).findFirst().orElse(null);
	}
}
