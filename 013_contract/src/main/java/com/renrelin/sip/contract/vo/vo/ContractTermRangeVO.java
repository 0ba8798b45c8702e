/*
 * Pairs a list of contract term ranges with a single product range name.
 */
package com.renrelin.sip.contract.vo.vo;

import com.renrelin.sip.contract.dto.ContractTermRangeDTO;

import java.util.List;

import lombok.Data;

@Data
public class ContractTermRangeVO {
    private List<ContractTermRangeDTO> contractTermRangeList;
    private String materialRangeName;
}
