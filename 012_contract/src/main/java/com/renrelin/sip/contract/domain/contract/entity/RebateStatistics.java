/*
 * Maps one row of the rebate_statistics table: a record per year and sold-to customer giving its
 * name, contract status and contract amount terms, all stored as strings.
 */
package com.renrelin.sip.contract.domain.contract.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@TableName("rebate_statistics")
@EqualsAndHashCode(callSuper = true)
public class RebateStatistics extends BaseEntity {

    //年份
    private String year;

    //客户编码
    private String soldToCode;
    //客户名称
    private String soldToName;
    //合同状态
    private String contractStatus;
    //合同金额条款
    private String contractHasTerms;
}
