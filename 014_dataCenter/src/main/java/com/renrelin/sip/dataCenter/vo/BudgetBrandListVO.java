package com.renrelin.sip.dataCenter.vo;

import lombok.Data;

/**
 * 预算品牌列表VO
 */
@Data
public class BudgetBrandListVO {
}
