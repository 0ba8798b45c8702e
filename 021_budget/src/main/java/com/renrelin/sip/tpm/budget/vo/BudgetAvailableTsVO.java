package com.renrelin.sip.tpm.budget.vo;

import com.renrelin.sip.model.BaseVO;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 可用预算ts
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BudgetAvailableTsVO extends BaseVO {

    /**
     * 预算分配维度ID
     */
    private Long allocationDimensionId;
    /**
     * 预算控制维度ID
     */
    private Long controlDimensionId;
    /**
     * 分配时间
     */
    private String allocationTime;
    /**
     * 可用预算ts
     */
    private BigDecimal availableTs;
    /**
     * 导入ts
     */
    private BigDecimal importTs;
    /**
     * 输出ts
     */
    private BigDecimal outputTs;
    /**
     * 调剂ts
     */
    private BigDecimal transferTs;
    /**
     * 调整ts
     */
    private BigDecimal modifiedTs;
    /**
     * 追加ts
     */
    private BigDecimal appendTs;
    /**
     * trueUp ts
     */
    private BigDecimal trueUpTs;
    /**
     * 比例
     */
    private BigDecimal ratio;
    /**
     * 导入gs
     */
    private BigDecimal importGs;
    /**
     * 实际gs
     */
    private BigDecimal actualGs;
    /**
     * 是否冻结
     */
    private Boolean freeze;
    /**
     * 已占用预算 含税
     */
    private BigDecimal occupyTsWithTax;
    /**
     * 已占用预算 不含税
     */
    private BigDecimal occupyTsWithoutTax;

}
