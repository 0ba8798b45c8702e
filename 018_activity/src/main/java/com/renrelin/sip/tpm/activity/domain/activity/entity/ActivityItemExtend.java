package com.renrelin.sip.tpm.activity.domain.activity.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.tpm.activity.dto.CodeNameDTO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 活动分项扩展实体
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "activity_item_extend", autoResultMap = true)
public class ActivityItemExtend extends BaseEntity {
    /**
     * 活动分项id
     */
    private Long activityItemId;
    /**
     * 活动分项编码
     */
    private String activityItemCode;
    /**
     * 活动Id
     */
    private Long activityId;
    /**
     * 经销商类型
     */
    private String dealerType;
    /**
     * 连锁名称
     */
    private String chainName;
    /**
     * 连锁编码
     */
    private String chainCode;
    /**
     * 连锁类型编码
     */
    private String chainType;
    /**
     * 主客户编码
     */
    private String mainCustomerCode;
    /**
     * 所属公司编码
     */
    private String companyCode;
    /**
     * 活动渠道范围
     */
    private String activityChannelScope;
    /**
     * 渠道类型编码
     */
    private String channelTypeCode;
    /**
     * 渠道类型名称
     */
    private String channelTypeName;
    /**
     * 类别编码
     */
    private String categoryCode;
    /**
     * 类型编码
     */
    private String typeCode;
    /**
     * 是否top lkc标志
     */
    private Boolean isTopLkc;
    /**
     * 认领人id
     */
    private Long claimUserId;
    /**
     * 门店总数
     */
    private Integer storeTotalCount;
    /**
     * 门店计划参加数
     */
    private Integer storePlanJoinCount;
    /**
     * 门店计划参加率
     */
    private BigDecimal storePlanJoinRate;
    /**
     * 计划活动时间--开始
     */
    private LocalDate planActivityDate;
    /**
     * 计划活动时间--结束
     */
    private LocalDate planActivityEndDate;
    /**
     * 活动天数
     */
    private Integer activityDays;
    /**
     * POS预测金额
     */
    private BigDecimal posForecastAmount;
    /**
     * 零售月均值(近一年)
     */
    private BigDecimal retailAvgMonth;
    /**
     * 零售同期(去年)
     */
    private BigDecimal retailSamePeriodLastYear;
    /**
     * 零售目标
     */
    private BigDecimal retailTarget;
    /**
     * 目标同比增长率
     */
    private BigDecimal targetYoyGrowthRate;
    /**
     * 目标环比增长率
     */
    private BigDecimal targetMomGrowthRate;
    /**
     * 经销商资源投入金额
     */
    private BigDecimal dealerPlanInvestAmount;
    /**
     * 连锁资源投入金额
     */
    private BigDecimal chainPlanInvestAmount;
    /**
     * 物料
     */
    private String productionMaterial;
    /**
     * 活动物料计算规则id
     */
    private Long productionMaterialRuleId;
    /**
     * 生产数量(核实后生产数量)
     */
    private Integer productionQuantity;
    /**
     * 生产面积(核实后生产数量)
     */
    private BigDecimal productionArea;
    /**
     * 计划生产门店数
     */
    private Integer planProductionStoreCount;
    /**
     * 活动所在省份
     */
    private String activityProvince;
    /**
     * 培训时间
     */
    private LocalDate trainDate;
    /**
     * 销量核实开始日期
     */
    private LocalDate salesCheckStartPeriod;
    /**
     * 销量核实结束日期
     */
    private LocalDate salesCheckEndPeriod;
    /**
     * 考核维度编码
     */
    private String assessmentDimensionCode;
    /**
     * 考核维度名称
     */
    private String assessmentDimensionName;
    /**
     * 规格
     */
    @TableField(value = "specification", typeHandler = JacksonTypeHandler.class)
    private List<CodeNameDTO> specification;
    /**
     * 估算邀请人数
     */
    private Integer estimateInviteNum;
    /**
     * 销量目标数
     */
    private BigDecimal salesTargetQty;
    /**
     * 销量数据来源
     */
    private String salesDataSource;
    /**
     * 核实后目标增长率
     */
    private BigDecimal targetGrowthRate;
    /**
     * 单人申请费用
     */
    private BigDecimal singleApplyFee;
    /**
     * 估算其他费用奖励
     */
    private BigDecimal estimateOtherReward;
    /**
     * 基础费率
     */
    private BigDecimal feeRatio;
    /**
     * 活动所在城市
     */
    private String activityCity;
    /**
     * 是否考核执行
     */
    private Boolean sfaPerform;

}
