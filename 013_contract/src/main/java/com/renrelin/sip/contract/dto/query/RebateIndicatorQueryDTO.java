/*
 * Carries filter criteria for searching rebate indicator header records by year, company, dealer,
 * rebate type, version and status, in addition to the fields inherited from the base query type.
 */
package com.renrelin.sip.contract.dto.query;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * With callSuper = true, two queries are equal only when the inherited base fields match as well
 * as these.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "返利指标主表查询参数")
public class RebateIndicatorQueryDTO extends BaseQueryDTO {

    @Schema(title = "指标年份")
    private Integer year;

    @Schema(title = "法人公司编码")
    private String companyCode;

    @Schema(title = "法人公司名称")
    private String companyName;

    @Schema(title = "经销商售达方编码")
    private String soldToCode;

    @Schema(title = "经销商名称")
    private String soldToLocalName;

    @Schema(title = "返利类型编码")
    private String rebateTypeCode;

    @Schema(title = "返利类型名称")
    private String rebateTypeName;

    @Schema(title = "版本号")
    private Integer versionNo;

    @Schema(title = "状态（BaseStatus）")
    private BaseStatus status;

    @Schema(title = "业务单元查询sql", hidden = true)
    private String businessZoneIdQuerySql;
}
