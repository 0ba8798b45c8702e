/*
 * Carries the save payload for one yearly mapping that links a legal company and a fund project to
 * a contract policy. Lombok generates accessors, toString, equals and hashCode, and callSuper
 * makes equals and hashCode also compare the inherited BaseBusinessZonePojo fields.
 */
package com.renrelin.sip.contract.dto;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 动销基金配置DTO
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Schema(title = "动销映射配置保存DTO")
public class RebateFundPolicyMappingDTO extends BaseBusinessZonePojo {

    /**
     * The schema marks this as required for updates, but nothing in this class enforces it.
     */
    @Schema(title = "主键id，更新时必填")
    private Long id;

    @Schema(title = "配置年份")
    private Integer year;

    @Schema(title = "法人公司编码")
    private String companyCode;

    @Schema(title = "法人公司名称")
    private String companyName;

    @Schema(title = "基金项目编码")
    private String fundProjectCode;

    @Schema(title = "基金项目名称")
    private String fundProjectName;

    @Schema(title = "合同政策编码")
    private String contractPolicyCode;

    @Schema(title = "合同政策名称")
    private String contractPolicyName;

    @Schema(title = "状态（BaseStatus）")
    private BaseStatus status;

    @Schema(title = "备注")
    private String remark;
}
