/*
 * Carries one SFA execution record for an activity item as a request body, with Lombok generating
 * accessors, equals, hashCode and toString, and Swagger titles describing each field. When a
 * caller validates it with Jakarta Bean Validation, only three constraints apply: activityItemId
 * must be non-null, and activityCode and businessType must be non-blank. All other fields may be
 * null here, including those whose titles call them required for chain, store, sales, packaging or
 * display scenarios, because no annotation ties them to businessType. Amounts and dimensions use
 * BigDecimal, so decimal values such as a length of 2.35 metres keep their exact scale.
 * displayMonth is free text, so a value like 2024-13 still passes validation.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * 活动明细SFA执行数据入参DTO
 */
@Data
@Schema(title = "活动明细SFA执行数据入参")
public class ActivityItemSfaExecuteDataDTO implements Serializable {
    /**
     * Pins the serialization version so serialized instances stay readable after recompiling.
     * Under default serialization, adding or removing a field keeps this value compatible: a
     * missing field reads back as null, since every field here is an object type. Changing the
     * number instead makes earlier serialized forms fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    @Schema(title = "主键ID")
    private Long id;

    /**
     * 活动明细ID
     */
    @Schema(title = "活动明细ID，对应活动条款明细主键")
    @NotNull(message = "活动明细ID不能为空")
    private Long activityItemId;

    /**
     * 活动系统编码
     */
    @Schema(title = "活动系统编码")
    @NotBlank(message = "活动系统编码不能为空")
    private String activityCode;

    /**
     * SFA业务类型
     */
    @Schema(title = "SFA业务类型")
    @NotBlank(message = "SFA业务类型不能为空")
    private String businessType;

    /**
     * 业务单元名称
     */
    @Schema(title = "业务单元名称")
    private String businessName;

    /**
     * 业务单元编码
     */
    @Schema(title = "业务单元编码")
    private String businessCode;

    /**
     * 经销商名称
     */
    @Schema(title = "经销商名称")
    private String soldToName;

    /**
     * 经销商编码
     */
    @Schema(title = "经销商编码")
    private String soldToCode;

    /**
     * 连锁名称，连锁场景条件必填
     */
    @Schema(title = "连锁名称，连锁场景条件必填")
    private String chainName;

    /**
     * 连锁编码，连锁场景条件必填
     */
    @Schema(title = "连锁编码，连锁场景条件必填")
    private String chainCode;

    /**
     * 门店唯一编码，门店场景条件必填
     */
    @Schema(title = "门店唯一编码，门店场景条件必填")
    private String storeCode;

    /**
     * 门店名称，门店场景条件必填
     */
    @Schema(title = "门店名称，门店场景条件必填")
    private String storeName;

    /**
     * 实际执行日期，大药业连锁/门店、食代说动销必填
     */
    @Schema(title = "实际执行日期，大药业连锁/门店、食代说动销必填")
    private LocalDate activityExecDate;

    /**
     * 活动执行开始日期，连锁动销必填
     */
    @Schema(title = "活动执行开始日期，连锁动销必填")
    private LocalDate activityExecStartDate;

    /**
     * 活动执行结束日期，连锁动销必填
     */
    @Schema(title = "活动执行结束日期，连锁动销必填")
    private LocalDate activityExecEndDate;

    /**
     * 活动参与人数，动销活动条件必填
     */
    @Schema(title = "活动参与人数，动销活动条件必填")
    private Integer participantNum;

    /**
     * 当场零售额(元)，大药业门店活动必填
     */
    @Schema(title = "当场零售额(元)，大药业门店活动必填")
    private BigDecimal retailAmount;

    /**
     * 零售考核期间，大药业门店活动必填
     */
    @Schema(title = "零售考核期间，大药业门店活动必填")
    private String salesCheckPeriod;

    /**
     * 执行照片URL数组
     */
    @Schema(title = "执行照片URL数组")
    private List<String> executePhotoUrls;

    /**
     * 提交时间
     */
    @Schema(title = "提交时间")
    private LocalDateTime applyTime;

    /**
     * 实际活动城市，食代说动销活动选填
     */
    @Schema(title = "实际活动城市，食代说动销活动选填")
    private String actualActivityCity;

    /**
     * 材料编码，终端包装活动必填
     */
    @Schema(title = "材料编码，终端包装活动必填")
    private String materialCode;

    /**
     * 材料名称，终端包装活动必填
     */
    @Schema(title = "材料名称，终端包装活动必填")
    private String materialName;

    /**
     * 包装类型，终端包装活动必填
     */
    @Schema(title = "包装类型，终端包装活动必填")
    private String packageType;

    /**
     * 品牌，终端包装活动必填
     */
    @Schema(title = "品牌，终端包装活动必填")
    private String brand;

    /**
     * 数量，终端包装活动必填
     */
    @Schema(title = "数量，终端包装活动必填")
    private Integer quantity;

    /**
     * 长度（米），终端包装活动必填
     */
    @Schema(title = "长度（米），终端包装活动必填")
    private BigDecimal length;

    /**
     * 宽度（米），终端包装活动必填
     */
    @Schema(title = "宽度（米），终端包装活动必填")
    private BigDecimal width;

    /**
     * 安装费用，接口保留字段
     */
    @Schema(title = "安装费用，接口保留字段")
    private BigDecimal installFee;

    /**
     * 是否合格，陈列活动必填
     */
    @Schema(title = "是否合格，陈列活动必填")
    private Boolean isQualified;

    /**
     * 陈列月份，格式 yyyy-MM
     */
    @Schema(title = "陈列月份，格式 yyyy-MM")
    private String displayMonth;
}
