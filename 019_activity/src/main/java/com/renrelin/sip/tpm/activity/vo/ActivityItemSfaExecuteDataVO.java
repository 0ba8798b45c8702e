/*
 * Carries one activity item's SFA execution record as a response object: shared dealer, chain and
 * store identifiers, execution dates and photos, plus fields that, per their schema titles, are
 * filled only for terminal packaging or display activities. Lombok @Data generates accessors,
 * equals, hashCode and toString, and the Schema titles document each field for OpenAPI.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * 活动明细SFA执行数据出参
 *
 */
@Data
@Schema(title = "活动明细SFA执行数据出参")
public class ActivityItemSfaExecuteDataVO {

    @Schema(title = "活动明细ID，对应活动条款明细主键")
    private Long activityItemId;
    @Schema(title = "活动系统编码")
    private String activityCode;
    @Schema(title = "SFA业务类型")
    private String businessType;
    @Schema(title = "业务单元名称")
    private String businessName;
    @Schema(title = "业务单元编码")
    private String businessCode;
    @Schema(title = "经销商名称")
    private String soldToName;
    @Schema(title = "经销商编码")
    private String soldToCode;
    @Schema(title = "连锁名称，连锁场景条件必填")
    private String chainName;
    @Schema(title = "连锁编码，连锁场景条件必填")
    private String chainCode;
    @Schema(title = "门店唯一编码，门店场景条件必填")
    private String storeCode;
    @Schema(title = "门店名称，门店场景条件必填")
    private String storeName;
    @Schema(title = "实际执行日期，大药业连锁/门店、食代说动销必填")
    private LocalDate activityExecDate;
    @Schema(title = "活动执行开始日期，连锁动销必填")
    private LocalDate activityExecStartDate;
    @Schema(title = "活动执行结束日期，连锁动销必填")
    private LocalDate activityExecEndDate;
    @Schema(title = "活动参与人数，动销活动条件必填")
    private Integer participantNum;
    @Schema(title = "当场零售额(元)，大药业门店活动必填")
    private BigDecimal retailAmount;
    @Schema(title = "零售考核期间，大药业门店活动必填")
    private String salesCheckPeriod;
    /**
     * The generated setter stores the caller's list reference as is, so later changes to that list
     * also show through this object.
     */
    @Schema(title = "执行照片URL数组")
    private List<String> executePhotoUrls;
    @Schema(title = "提交时间")
    private LocalDateTime applyTime;
    @Schema(title = "实际活动城市，食代说动销活动选填")
    private String actualActivityCity;

    // ========== 终端包装活动字段 ==========
    @Schema(title = "材料编码，终端包装活动必填")
    private String materialCode;
    @Schema(title = "材料名称，终端包装活动必填")
    private String materialName;
    @Schema(title = "包装类型，终端包装活动必填")
    private String packageType;
    @Schema(title = "品牌，终端包装活动必填")
    private String brand;
    @Schema(title = "数量，终端包装活动必填")
    private Integer quantity;
    /**
     * Metres are kept as BigDecimal, so decimal lengths such as 1.2 stay exact instead of being
     * rounded by binary floating point.
     */
    @Schema(title = "长度（米），终端包装活动必填")
    private BigDecimal length;
    @Schema(title = "宽度（米），终端包装活动必填")
    private BigDecimal width;
    @Schema(title = "安装费用，接口保留字段")
    private BigDecimal installFee;

    // ========== 陈列活动字段 ==========
    @Schema(title = "是否合格，陈列活动必填")
    private Boolean isQualified;
    /**
     * Kept as plain text; nothing in this class parses the value or checks that it matches the
     * stated format.
     */
    @Schema(title = "陈列月份，格式 yyyy-MM")
    private String displayMonth;
}
