/*
 * Sales rows used by rebate calculation share the sell-in entity's fields for both sell-in and
 * sell-out data. The only behaviour added is how the gross sales figure is picked.
 */
package com.renrelin.sip.contract.domain.contract.service.calc;

import com.renrelin.sip.contract.domain.contract.entity.ExecResultSellIn;
import com.renrelin.sip.contract.enums.ContractCalculateBaseEnum;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.StringUtils;

/**
 * 返利计算用销售数据（sell-in / sell-out 查询结果同结构，sell-out 金额落在 gsv 字段）
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ExecResultSellData extends ExecResultSellIn {

    /**
     * sell-out 计算依据按 gsv 取数，其余计算依据同 sell-in
     */
    @Override
    public BigDecimal getGsSales(String directCalcSalesBasis, String salesWithTax) {
        // StringUtils.equals is null-safe, so a null basis does not throw and falls through to the
        // plain parent call.
        if (StringUtils.equals(directCalcSalesBasis, ContractCalculateBaseEnum.SELLOUT.getCode())) {
            // Sell-out amounts sit in the same field sell-in reads, so the SELLOUT basis is served
            // by asking the parent for SELLIN.
            return super.getGsSales(ContractCalculateBaseEnum.SELLIN.getCode(), salesWithTax);
        }
        return super.getGsSales(directCalcSalesBasis, salesWithTax);
    }
}
