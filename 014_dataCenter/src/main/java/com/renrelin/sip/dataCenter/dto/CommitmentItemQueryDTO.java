/*
 * Collects filter criteria for commitment item queries. It repeats the identifying and tree fields
 * of the item DTO, adds a list of item codes, and takes its inherited query options from
 * BaseQueryDTO.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Because callSuper is true, equality includes inherited BaseQueryDTO state. itemCodeList stays
 * null unless set, and nothing here combines it with itemCode.
 */
@Schema(title = "承诺项目查询DTO")
@Data
@EqualsAndHashCode(callSuper = true)
public class CommitmentItemQueryDTO extends BaseQueryDTO {
    /**
     * 主键ID
     */
    @Schema(title = "主键ID")
    private Long id;
    /**
     * 承诺项目编码
     */
    @Schema(title = "承诺项目编码")
    private String  itemCode;
    /**
     * 承诺项目中文名
     */
    @Schema(title = "承诺项目中文名")
    private String  itemLocalName;
    /**
     * 承诺项目英文名
     */
    @Schema(title = "承诺项目英文名")
    private String  itemEngName;
    /**
     * 层级
     */
    @Schema(title = "层级")
    private Integer level;
    /**
     * 上级节点编码
     */
    @Schema(title = "上级节点编码")
    private String  parentCode;
    /**
     * 状态
     */
    @Schema(title = "状态")
    private BaseStatus status;
    /**
     * 承诺项目编码列表
     */
    @Schema(title = "承诺项目编码列表")
    private List<String> itemCodeList;


}
