/*
 * Carries the save payload for a rebate indicator master record, which is one distributor's rebate
 * type for a company and year, with its version number and status. Lombok generates the accessors,
 * and equals and hashCode include the BaseBusinessZonePojo fields through callSuper.
 */
package com.renrelin.sip.contract.dto;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 返利指标主表DTO
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Schema(title = "返利指标主表保存DTO")
public class RebateIndicatorDTO extends BaseBusinessZonePojo {

    @Schema(title = "主键id，更新时必填")
    private Long id;

    @Schema(title = "指标年份")
    private Integer year;

    @Schema(title = "法人公司编码")
    private String companyCode;

    @Schema(title = "法人公司名称")
    private String companyName;

    @Schema(title = "经销商售达方编码/助记码")
    private String soldToCode;

    @Schema(title = "经销商名称")
    private String soldToLocalName;

    @Schema(title = "经销商SAP编码")
    private String sapCode;

    @Schema(title = "返利类型编码")
    private String rebateTypeCode;

    @Schema(title = "返利类型名称")
    private String rebateTypeName;

    /**
     * The versionNo in RebateIndicatorChangeLogDTO records the version after each change, but
     * nothing in this class increments this value.
     */
    @Schema(title = "版本号")
    private Integer versionNo;

    @Schema(title = "状态（BaseStatus）")
    private BaseStatus status;

    @Schema(title = "备注")
    private String remark;
}
