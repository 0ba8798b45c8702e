/*
 * Persisted record, in contract_calculation_gap, of a change to a contract or rebate term that
 * calls for a GAP amount calculation. getTermChangeKey identifies changes of the same type to the
 * same term, and getSort ranks changes by their ContractChangeTypeEnum sort value.
 */
package com.renrelin.sip.contract.domain.contract.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.contract.enums.ContractChangeTypeEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 合同、返利需要计算GAP金额业务数据表
 */
@TableName("contract_calculation_gap")
@Data
@EqualsAndHashCode(callSuper = true)
public class ContractCalculationGap extends BaseEntity {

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
     * 期项变更标识：同一业务、同一条款、同一变化类型视为同一变更
     */
    public String getTermChangeKey() {
        // This is plain concatenation with no separators, and a null part turns into the text
        // null.
        return this.businessType + this.businessCode + this.businessItemCode + this.changeType;
    }

    /**
     * 排序：取变化类型的排序值，同一期项取排序最小的变更计算
     */
    public Integer getSort() {
        ContractChangeTypeEnum changeTypeEnum = ContractChangeTypeEnum.getByCode(this.changeType);
        // When getByCode returns null, the change gets Integer.MAX_VALUE and so sorts after the
        // change types the enum knows.
        return changeTypeEnum == null ? Integer.MAX_VALUE : changeTypeEnum.getSort();
    }
}
