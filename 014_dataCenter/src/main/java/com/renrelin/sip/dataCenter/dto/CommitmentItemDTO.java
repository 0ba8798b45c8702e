/*
 * Holds one commitment item record: its code, local and English names, and tree position through
 * level and parent code. It also carries finance flags, category fields, status, sort order, a
 * JSON extension string and third-party source identifiers with their last update time. Lombok
 * generates accessors, toString, equals and hashCode, and the schema titles document each field
 * for OpenAPI.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Because callSuper is true, equality and hashing also use the fields inherited from
 * BaseBusinessZonePojo, so two DTOs with identical own fields can still compare unequal. Flags
 * such as directPostable and financialTran are plain strings, so this class enforces no allowed
 * values.
 */
@Schema(title = "承诺项目DTO")
@Data
@EqualsAndHashCode(callSuper = true)
public class CommitmentItemDTO extends BaseBusinessZonePojo {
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
     * 财务管理范围
     */
    @Schema(title = "财务管理范围")
    private String  financeManageScope;
    /**
     * 可直接过账
     */
    @Schema(title = "可直接过账")
    private String  directPostable;
    /**
     * 金融交易
     */
    @Schema(title = "金融交易")
    private String  financialTran;
    /**
     * 承诺项目类别
     */
    @Schema(title = "承诺项目类别")
    private String  itemCategory;
    /**
     * 费用大类
     */
    @Schema(title = "费用大类")
    private String  expenseCategory;
    /**
     * 状态
     */
    @Schema(title = "状态")
    private BaseStatus status;
    /**
     * 排序
     */
    @Schema(title = "排序")
    private Integer sortId;
    /**
     * 动态扩展字段
     */
    @Schema(title = "动态扩展字段")
    private String extraJson;
    /**
     * 三方数据源
     */
    @Schema(title = "三方数据源")
    private String sourceType;

    /**
     * 三方数据源ID
     */
    @Schema(title = "三方数据源ID")
    private String sourceId;

    /**
     * 三方数据源最后更新时间
     */
    @Schema(title = "三方数据源最后更新时间")
    private LocalDateTime sourceLastUpdateTime;
}
