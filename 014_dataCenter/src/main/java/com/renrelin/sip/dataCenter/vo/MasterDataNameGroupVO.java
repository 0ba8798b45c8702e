/*
 * One group in a batch name lookup: a master data type from MasterDataNameTypeEnum and the
 * code-name pairs found for that type.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.dataCenter.enums.MasterDataNameTypeEnum;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 单类主数据名称结果
 */
@Data
@Schema(title = "单类主数据名称结果")
public class MasterDataNameGroupVO {

    @Schema(title = "主数据类型")
    private MasterDataNameTypeEnum type;

    @Schema(title = "编码名称列表")
    private List<MasterDataCodeNameVO> values;
}
