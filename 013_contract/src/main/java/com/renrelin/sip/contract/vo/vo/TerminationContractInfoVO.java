/*
 * Carries a contract termination request: the contract id, a free-text remark and the list of
 * attachment file ids uploaded with it.
 */
package com.renrelin.sip.contract.vo.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 合同终止信息
 */
@Data
public class TerminationContractInfoVO {

    @Schema(title = "合同id")
    private Long id;

    @Schema(title = "合同终止备注" )
    private String terminationRemark;

    @Schema(title = "文件上传版本号")
    private List<String> attachmentFileIds;

}
