/*
 * Adds no fields; Lombok's equals and hashCode also compare the inherited ContractClosureDto
 * state.
 */
package com.renrelin.sip.closure.vo;

import com.renrelin.sip.closure.dto.ContractClosureDto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ContractClosureVO extends ContractClosureDto {

}
