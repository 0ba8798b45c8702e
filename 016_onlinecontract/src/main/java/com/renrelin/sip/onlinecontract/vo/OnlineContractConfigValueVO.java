package com.renrelin.sip.onlinecontract.vo;

import lombok.Data;

/**
 * 维度值集映射字段（由配置的关联字段 json 解析）
 */
@Data
public class OnlineContractConfigValueVO {
}
