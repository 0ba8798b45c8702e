package com.renrelin.sip.contract.domain.contract.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 条款固定扣款表
 */
@TableName(value = "contract_terms_cost",autoResultMap = true)
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class ContractTermsCost extends BaseEntity {

    /**
     * 条款id
     */
    @Schema(title = "条款id")
    private Long contractTermsId;

    /**
     * 客户
     */
    @Schema(title = "客户编号")
    private String soldToCode;

    /**
     * 金额（元）
     */
    @Schema(title = "*金额（元）")
    private BigDecimal amount;

}
