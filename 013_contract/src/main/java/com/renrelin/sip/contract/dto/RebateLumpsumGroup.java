package com.renrelin.sip.contract.dto;

/**
 * @description 一次性返利校验分组
 **/
public interface RebateLumpsumGroup {
}
