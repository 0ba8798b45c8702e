/*
 * Reuses the sales-target DTO's fields as a view object, and its equality includes the inherited
 * fields.
 */
package com.renrelin.sip.contract.vo.vo;

import com.renrelin.sip.contract.dto.ContractSalesTargetDto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ContractSalesTargetVO extends ContractSalesTargetDto {
}
