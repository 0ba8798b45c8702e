package com.renrelin.sip.contract.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * @Description: 合同终止返回vo
 */
@Data
public class TerminationContractInfoVO {

    /** 合同id */
    @Schema(title = "合同id")
    private Long id;

    /** 合同终止备注 */
    @Schema(title = "合同终止备注")
    private String terminationRemark;

    /** 文件上传版本号 */
    @Schema(title = "文件上传版本号")
    private List<String> attachmentFileIds;
}
