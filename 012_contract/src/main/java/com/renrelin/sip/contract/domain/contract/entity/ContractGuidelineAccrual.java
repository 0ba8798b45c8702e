package com.renrelin.sip.contract.domain.contract.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 指引测算计提记录：与合同计提同结构，存于 contract_guideline_accrual
 */
@TableName("contract_guideline_accrual")
@Data
@EqualsAndHashCode(callSuper = true)
public class ContractGuidelineAccrual extends ContractAccrual {
}
