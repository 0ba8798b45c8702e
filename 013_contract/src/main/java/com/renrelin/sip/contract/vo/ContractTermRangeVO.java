/*
 * Pairs a list of contract term range DTOs with one range name, and Lombok @Data supplies the
 * accessors, equals and hashCode.
 */
package com.renrelin.sip.contract.vo;

import com.renrelin.sip.contract.dto.ContractTermRangeDTO;

import java.util.List;

import lombok.Data;

@Data
public class ContractTermRangeVO {

    /**
     * 产品范围列表
     */
    private List<ContractTermRangeDTO> contractTermRangeList;

    /**
     * 范围名称
     */
    private String materialRangeName;

}
