package com.renrelin.sip.tpm.budget.vo;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 预算可用资金额度校验对象
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BudgetAvailableTsControlVerifyVO {
    //是否可用 true:可用  false:不可用
    private Boolean isUsable;
    //可用资源额度
    private BigDecimal availableTs;
    //发生资源额度
    private BigDecimal currentTs;
    //控制维度id
    private Long controlDimensionId;
    //控制类型
    private String controlType;
    //控制值
    private String controlKey;
    //控制值编码
    private String controlKeyCode;
}
