package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 预算品牌列表查询DTO
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BudgetBrandListDTO extends BaseQueryDTO {
}
