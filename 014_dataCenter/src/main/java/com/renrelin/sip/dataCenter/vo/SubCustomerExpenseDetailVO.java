package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * @Description 费用详情连锁信息
 */
@Data
@Schema(title = "费用详情连锁信息")
public class SubCustomerExpenseDetailVO {

    /**
     * 连锁编码
     */
    @Schema(title = "连锁编码")
    private String sapCode;

    /**
     * 连锁名称
     */
    @Schema(title = "连锁名称")
    private String chainName;

}
