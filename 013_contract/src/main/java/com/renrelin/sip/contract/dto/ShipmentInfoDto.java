/*
 * Holds one sales outbound record: quantity, net (niv) and gross (gsv) amounts each with and
 * without tax, plus customer and material details. Lombok @Data generates the accessors, equals,
 * hashCode and toString, and directSales picks which amount counts under a contract's calculation
 * rule code.
 */
package com.renrelin.sip.contract.dto;

import com.renrelin.sip.contract.enums.ContractCalcRuleEnum;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 销售出库单对象
 */
@Data
public class ShipmentInfoDto {
    private Integer financialMonth; // 销售出库年月
    private String soldToCode; // 售达方编码
    private String soldToLocalName; // 售达方名称
    private BigDecimal quantity; // 销售出库数量
    private String unit; // 销售出库单位
    private String accountGroupCode; // 销售出库单客户类别
    private BigDecimal taxRate;
    private BigDecimal gsvWithoutTax; // 不含税gsv（元）
    private BigDecimal gsvTax; // gsv税额（元）
    private BigDecimal gsvWithTax; // 含税gsv（元）
    private BigDecimal nivWithoutTax; // 不含税直销金额（元）
    private BigDecimal nivTax; // 直销税额（元）
    private BigDecimal nivWithTax; // 含税直销金额（元）
    private LocalDateTime billingDate; // 销售出库单日期
    private Integer tpmFinancialMonth; // TPM特殊字段
    private String materialCode; // 物料编码
    private String materialLocalName; // 物料名称
    private String materialSeriesCode; // 物料系列编码

    private Integer year;
    private Integer month;

    /**
     * 根据合同规则计算规则获取直销金额
     * @param calcSalesBasis 合同规则计算规则
     * @return 直销金额
     */
    public BigDecimal directSales(String calcSalesBasis) {
        // The rule codes are checked in order ONE to FOUR, each mapping to one amount field, e.g.
        // rule TWO yields nivWithTax. If the chosen field was never set, null is returned rather
        // than zero.
        if (ContractCalcRuleEnum.ONE.getCode().equals(calcSalesBasis)) {
            return nivWithoutTax;
        }
        if (ContractCalcRuleEnum.TWO.getCode().equals(calcSalesBasis)) {
            return nivWithTax;
        }
        if (ContractCalcRuleEnum.THREE.getCode().equals(calcSalesBasis)) {
            return gsvWithoutTax;
        }
        if (ContractCalcRuleEnum.FOUR.getCode().equals(calcSalesBasis)) {
            return gsvWithTax;
        }
        // A code matching none of the four rules gives zero rather than null.
        return BigDecimal.ZERO;
    }
}
