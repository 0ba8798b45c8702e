/*
 * Collects optional filters for account group queries: a single channel code and group name plus
 * six code lists. Lombok supplies accessors, equality, a no-arg constructor and an all-fields
 * constructor whose arguments follow field declaration order.
 */
package com.renrelin.sip.dataCenter.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 客户组数据查询DTO
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AccountGroupDataQueryDTO {

    /**
     * 渠道代码
     */
    private String channelCode;

    /**
     * 客户组名称
     */
    private String accountGroupName;

    /**
     * 客户级联hierarchy code集合
     */
    private List<String> hierarchyCodes;

    /**
     * 客户组编码
     */
    private List<String> accountGroupCodes;

    /**
     * 经销商类型
     */
    private List<String> distributorTypes;

    /**
     * 渠道编码集合
     */
    private List<String> channelCodes;

    /**
     * 入账客户编码集合
     */
    private List<String> soldToCodeList;

    /**
     * 级联的客户编码集合
     */
    private List<String> hierarchyChainCodes;

    /**
     * Fills only channel code, group name and hierarchy codes; the other five lists stay null.
     */
    public AccountGroupDataQueryDTO(String channelCode, String accountGroupName, List<String> hierarchyCodes) {
        this.channelCode = channelCode;
        this.accountGroupName = accountGroupName;
        this.hierarchyCodes = hierarchyCodes;
    }
}
