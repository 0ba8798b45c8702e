/*
 * Describes one cascading drop-down target: its starting cell, its row count and the tree of
 * selectable names.
 */
package com.renrelin.sip.contract.domain.contract.execl;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class CascadeCellBO {

	/**
	 *   开始行
	 */
	private int rowIndex;

	/**
	 *  开始列
	 */
	private int colIndex;

	/**
	 *  行数
	 */
	private int rowNum;

	/**
	 * 名字级联
	 */
	private List<NameCascadeBO> nameCascadeList;
}
