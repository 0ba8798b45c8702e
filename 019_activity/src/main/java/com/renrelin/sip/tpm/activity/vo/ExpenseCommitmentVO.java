/*
 * Pairs a finance budget item with its commitment item, each held as a CommonVO, to express the
 * mapping between the two.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.dataCenter.vo.CommonVO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "财务预算项目与承诺项目对应关系")
public class ExpenseCommitmentVO {

	@Schema(title = "财务预算项目")
	private CommonVO expense;

	@Schema(title = "承诺项目")
	private CommonVO commitment;
}
