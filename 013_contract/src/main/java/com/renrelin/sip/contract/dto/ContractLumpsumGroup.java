/*
 * Empty marker that ContractLumpsumDto uses as a bean-validation group.
 */
package com.renrelin.sip.contract.dto;

public interface ContractLumpsumGroup {
}
