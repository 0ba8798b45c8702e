/*
 * Exposes the sales target DTO as a view object, and callSuper = true makes equals and hashCode
 * compare the inherited fields.
 */
package com.renrelin.sip.contract.vo;

import com.renrelin.sip.contract.dto.ContractSalesTargetDto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ContractSalesTargetVO extends ContractSalesTargetDto {
}
