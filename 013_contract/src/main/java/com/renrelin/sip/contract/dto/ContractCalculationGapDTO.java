/*
 * Marks one contract or rebate item whose GAP amount must be recalculated. It records what kind of
 * change caused this and, for distributor target changes, the comma-joined months to compute.
 */
package com.renrelin.sip.contract.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(title = "合同、返利需要计算GAP金额业务数据表")
public class ContractCalculationGapDTO {
    @Schema(title = "业务类型(KacTypeEnum: ka_contract, dt_rebate)")
    private String businessType;
    @Schema(title = "业务编码")
    private String businessCode;
    @Schema(title = "业务条款编码")
    private String businessItemCode;
    @Schema(title = "变化类型(ContractChangeTypeEnum: 关联客户, 经销商目标, 产品范围, 条款变更)")
    private String changeType;
    @Schema(title = "计算月份(经销商目标修改时有该值, 其余为空, 多个月份逗号拼接)")
    private String calculateMonth;

    /**
     * Sets only businessCode and leaves the other four fields null.
     */
    public ContractCalculationGapDTO(String businessCode) {
        this.businessCode = businessCode;
    }
}
