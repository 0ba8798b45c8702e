/*
 * Budget owner view holding only the budget template code.
 */
package com.renrelin.sip.sys.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "预算主导人")
public class BudgetOwnerVO {

    @Schema(title = "预算模板编码")
    private String templateCode;
}
