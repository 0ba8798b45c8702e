/*
 * Code and name pair for one master data record, grouped per type by MasterDataNameGroupVO.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 主数据编码名称
 */
@Data
@Schema(title = "主数据编码名称")
public class MasterDataCodeNameVO {

    @Schema(title = "编码")
    private String code;

    @Schema(title = "名称")
    private String name;
}
