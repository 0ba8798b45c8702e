/*
 * One customer group, with its code, its local name and the list of sold-to party codes that
 * belong to it.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 客户组VO
 */
@Data
@Schema(title = "客户组VO")
public class AccountGroupVO {

    @Schema(title = "客户组编码")
    private String accountGroupCode;

    @Schema(title = "客户组名称")
    private String accountGroupLocalName;

    @Schema(title = "售达方代码列表")
    private List<String> soldToCodes;
}
