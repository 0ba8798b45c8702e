package com.renrelin.sip.dataCenter.vo;

import lombok.Data;

/**
 * 采集类型VO
 */
@Data
public class CollectTypeVO {
}
