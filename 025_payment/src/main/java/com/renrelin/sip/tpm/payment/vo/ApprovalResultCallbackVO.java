/*
 * Response to the write-off approval result callback, giving only the key of the next approval
 * node, with Lombok accessors.
 */
package com.renrelin.sip.tpm.payment.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * @ClassName ApprovalResultCallbackVO
 * @Description 核销审批结果回调响应
 */
@Schema(title = "核销审批结果回调响应")
@Data
public class ApprovalResultCallbackVO implements Serializable {
    @Schema(title = "下一审批节点key")
    private String nextNodeKey;
}
