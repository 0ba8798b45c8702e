/*
 * Holds distributor query criteria as plain fields: single codes and names beside lists of codes.
 * Lombok @Data generates getters, setters, equals, hashCode and toString, and @AllArgsConstructor
 * adds a constructor taking all fourteen fields in declaration order. The hand-written
 * constructors fill common subsets and leave every other field null, so callers must treat null as
 * "not supplied".
 */
package com.renrelin.sip.dataCenter.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 经销商查询DTO
 */
@Data
@AllArgsConstructor
public class DistributorDataQueryDTO {

    //渠道
    private String channelCode;

    //客户编码
    private String soldToCode;

    //客户组
    private String accountGroupCode;
    /**
     * Shares the account group comment above; only some constructors set it.
     */
    private String accountGroupName;

    //客户名称
    private String soldToName;

    //行政区划编码
    private List<String> hierarchyCodes;

    //行政区划上下级编码
    private List<String> hierarchyChainCodes;

    //开票方编码
    private String payerCode;

    //开票方名称
    private String payerName;

    //经销商类型
    private List<String> distributorTypes;

    //客户组
    private List<String> accountGroupCodes;

    /**
     * Set only through the all-args constructor or its setter, since no hand-written constructor
     * assigns it.
     */
    private List<String> channelCodes;

    /**
     * Like channelCodes, reachable only via the all-args constructor or setter.
     */
    private List<String> soldToCodeList;

    //成本中心
    private String costCenterCode;

    /**
     * Reordering or adding fields changes the generated all-args signature, so positional calls to
     * it must be updated together. This overload sets the payer fields but not distributorTypes;
     * the list is stored by reference, not copied.
     */
    public DistributorDataQueryDTO(String channelCode, String soldToCode, String accountGroupCode,
                                   String accountGroupName, String soldToName, List<String>  hierarchyCodes, String payerCode, String payerName) {
        this.channelCode = channelCode;
        this.soldToCode = soldToCode;
        this.accountGroupCode = accountGroupCode;
        this.accountGroupName = accountGroupName;
        this.soldToName = soldToName;
        this.hierarchyCodes = hierarchyCodes;
        this.payerCode = payerCode;
        this.payerName = payerName;
    }

    /**
     * Differs from the next overload only by dropping accountGroupName, so the two are told apart
     * by argument count alone: five arguments here, six there.
     */
    public DistributorDataQueryDTO(String channelCode, String soldToCode, String accountGroupCode,
                                   String soldToName, List<String> hierarchyCodes) {
        this.channelCode = channelCode;
        this.soldToCode = soldToCode;
        this.accountGroupCode = accountGroupCode;
        this.soldToName = soldToName;
        this.hierarchyCodes = hierarchyCodes;
    }

    public DistributorDataQueryDTO(String channelCode, String soldToCode, String accountGroupCode,
                                   String accountGroupName, String soldToName, List<String> hierarchyCodes) {
        this.channelCode = channelCode;
        this.soldToCode = soldToCode;
        this.accountGroupCode = accountGroupCode;
        this.accountGroupName = accountGroupName;
        this.soldToName = soldToName;
        this.hierarchyCodes = hierarchyCodes;
    }

    /**
     * Adds distributorTypes on top of the six-argument form; payer fields stay null.
     */
    public DistributorDataQueryDTO(String channelCode, String soldToCode, String accountGroupCode,
                                   String accountGroupName, String soldToName, List<String> hierarchyCodes,
                                   List<String> distributorTypes) {
        this.channelCode = channelCode;
        this.soldToCode = soldToCode;
        this.accountGroupCode = accountGroupCode;
        this.accountGroupName = accountGroupName;
        this.soldToName = soldToName;
        this.hierarchyCodes = hierarchyCodes;
        this.distributorTypes = distributorTypes;
    }

    /**
     * The widest hand-written form, ten fields; hierarchyChainCodes, channelCodes, soldToCodeList
     * and costCenterCode remain null.
     */
    public DistributorDataQueryDTO(String channelCode, String soldToCode, String accountGroupCode, String accountGroupName, 
    		String soldToName, List<String> hierarchyCodes, String payerCode, String payerName, List<String> distributorTypes, List<String> accountGroupCodes) {
        this.channelCode = channelCode;
        this.soldToCode = soldToCode;
        this.accountGroupCode = accountGroupCode;
        this.accountGroupName = accountGroupName;
        this.soldToName = soldToName;
        this.hierarchyCodes = hierarchyCodes;
        this.payerCode = payerCode;
        this.payerName = payerName;
        this.distributorTypes = distributorTypes;
        this.accountGroupCodes = accountGroupCodes;
	}
	
	/**
	 * Needed explicitly because declaring other constructors removes the implicit no-arg one;
	 * every field starts null.
	 */
	public DistributorDataQueryDTO() {
        
    }


}
