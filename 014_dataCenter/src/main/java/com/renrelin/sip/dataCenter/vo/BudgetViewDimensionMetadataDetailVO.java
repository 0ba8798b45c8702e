package com.renrelin.sip.dataCenter.vo;

import lombok.Data;

/**
 * 预算视图维度元数据明细VO
 */
@Data
public class BudgetViewDimensionMetadataDetailVO {
}
