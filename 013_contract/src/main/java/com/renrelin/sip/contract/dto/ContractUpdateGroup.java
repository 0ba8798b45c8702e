package com.renrelin.sip.contract.dto;

/**
 * 修改合同校验
 *
 */
public interface ContractUpdateGroup {
}
