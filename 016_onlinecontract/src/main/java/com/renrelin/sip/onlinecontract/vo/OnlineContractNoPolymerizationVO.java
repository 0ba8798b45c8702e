package com.renrelin.sip.onlinecontract.vo;

import lombok.Data;

/**
 * 非聚合维度数据（由模板 labelCode json 解析）
 */
@Data
public class OnlineContractNoPolymerizationVO {
}
