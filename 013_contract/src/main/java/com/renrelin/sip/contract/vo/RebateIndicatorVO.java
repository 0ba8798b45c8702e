/*
 * Response shape for the header row of a rebate indicator: year, legal company, dealer and rebate
 * type, with a version number. Lombok generates the accessors, and its equals and hashCode also
 * cover BaseVO's fields.
 */
package com.renrelin.sip.contract.vo;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 返利指标主表响应.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "返利指标主表VO")
public class RebateIndicatorVO extends BaseVO {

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

    @Schema(title = "版本号")
    private Integer versionNo;

    /**
     * Status is held both as the enum and as a separate name string, and nothing in this class
     * keeps the two in step.
     */
    @Schema(title = "状态（BaseStatus）")
    private BaseStatus status;

    @Schema(title = "状态名称")
    private String statusName;

    @Schema(title = "备注")
    private String remark;
}
