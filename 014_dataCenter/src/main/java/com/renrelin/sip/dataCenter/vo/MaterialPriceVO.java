package com.renrelin.sip.dataCenter.vo;

import lombok.Data;

/**
 * 产品价格VO
 */
@Data
public class MaterialPriceVO {
}
