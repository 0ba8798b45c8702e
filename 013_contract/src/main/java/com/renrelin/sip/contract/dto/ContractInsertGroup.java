package com.renrelin.sip.contract.dto;

/**
 * 合同新增使用的分组
 */
public interface ContractInsertGroup {
}
