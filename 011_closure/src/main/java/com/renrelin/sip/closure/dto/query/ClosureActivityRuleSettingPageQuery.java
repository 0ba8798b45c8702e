package com.renrelin.sip.closure.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 结案规则设置分页查询类
 */
@Schema(title = "结案规则设置分页查询类")
@Data
@EqualsAndHashCode(callSuper = true)
public class ClosureActivityRuleSettingPageQuery extends BaseQueryDTO {

    /**
     * 渠道编码
     */
    @Schema(title = "渠道编码")
    private String channelCode;

    /**
     * 方案类型编码
     */
    @Schema(title = "方案类型编码")
    private String expenseTypeCode;

}
