/*
 * Holds one expense-detail extension record of a general activity, which its schema text maps to
 * the activity_item_extend table. Lombok's @Data generates getters, setters, equals, hashCode and
 * toString over every field, so adding or removing a field changes equality and the published API
 * schema. Most attributes are stored as a raw code paired with a display name, dates are LocalDate
 * with no time part, and money and rates are BigDecimal.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;

/**
 * 通用活动明细扩展实体 DTO
 */
@Data
@Schema(
        name = "CommonActivityItemExtendDTO",
        title = "通用活动费用明细扩展信息",
        description = "通用活动费用明细扩展信息，对应 activity_item_extend 表"
)
public class CommonActivityItemExtendDTO {

    /**
     * The schema text says this is null when creating and required when editing, and the boxed
     * Long lets it be null; nothing in this class enforces either case.
     */
    @Schema(title = "费用明细扩展ID，新增为空，编辑必传", description = "费用明细扩展ID，新增为空，编辑必传")
    private Long id;

    /**
     * These link fields carry no validation annotations, so null or mismatched item and activity
     * references pass through this object unchecked.
     */
    @Schema(title = "活动明细ID", description = "活动明细ID")
    private Long activityItemId;

    @Schema(title = "活动明细编码", description = "活动明细编码")
    private String activityItemCode;

    @Schema(title = "活动ID", description = "活动ID")
    private Long activityId;

    @Schema(title = "经销商类型", description = "经销商类型")
    private String dealerType;

    /**
     * Each name is kept beside its code with nothing here tying them together, so a caller that
     * changes a code must also update the matching name.
     */
    @Schema(title = "经销商类型名称", description = "经销商类型名称")
    private String dealerTypeName;

    @Schema(title = "连锁名称", description = "连锁名称")
    private String chainName;

    @Schema(title = "连锁编码", description = "连锁编码")
    private String chainCode;

    @Schema(title = "连锁类型", description = "连锁类型")
    private String chainType;


    @Schema(title = "连锁类型名称", description = "连锁类型名称")
    private String chainTypeName;

    @Schema(title = "主客户编码", description = "主客户编码")
    private String mainCustomerCode;

    @Schema(title = "公司主体编码", description = "公司主体编码")
    private String companyCode;

    @Schema(title = "活动渠道范围", description = "活动渠道范围")
    private String activityChannelScope;

    @Schema(title = "活动渠道范围名称", description = "活动渠道范围名称")
    private String activityChannelScopeName;

    @Schema(title = "渠道类型编码", description = "渠道类型编码")
    private String channelTypeCode;

    @Schema(title = "渠道类型名称", description = "渠道类型名称")
    private String channelTypeName;

    @Schema(title = "品类编码", description = "品类编码")
    private String categoryCode;

    @Schema(title = "品类名称", description = "品类名称")
    private String categoryName;

    @Schema(title = "活动大类编码", description = "活动大类编码")
    private String typeCode;

    @Schema(title = "活动上级分类名称", description = "活动上级分类名称")
    private String typeName;


    /**
     * For a boxed Boolean, Lombok generates getIsTopLkc and setIsTopLkc rather than stripping the
     * "is" prefix, and null stays distinct from false.
     */
    @Schema(title = "是否TOP LKC", description = "是否TOP LKC")
    private Boolean isTopLkc;

    @Schema(title = "报销人ID", description = "报销人ID")
    private Long claimUserId;

    @Schema(title = "报销人名称", description = "报销人名称")
    private String claimUserName;

    /**
     * The two counts and the rate below are independent fields, and nothing here derives
     * storePlanJoinRate from them, so a zero or null total is not guarded.
     */
    @Schema(title = "门店总数", description = "门店总数")
    private Integer storeTotalCount;

    @Schema(title = "计划参与门店数", description = "计划参与门店数")
    private Integer storePlanJoinCount;

    @Schema(title = "计划门店参与率", description = "计划门店参与率")
    private BigDecimal storePlanJoinRate;

    /**
     * The start date, end date and activityDays are stored separately, with no check that the end
     * is not before the start or that the day count matches the range.
     */
    @Schema(title = "预计活动开始日期", description = "预计活动开始日期")
    private LocalDate planActivityDate;

    @Schema(title = "预计活动结束日期", description = "预计活动结束日期")
    private LocalDate planActivityEndDate;

    @Schema(title = "活动天数", description = "活动天数")
    private Integer activityDays;

    /**
     * The generated equals compares BigDecimal values with BigDecimal.equals, which includes
     * scale, so two DTOs holding 1.0 and 1.00 compare unequal.
     */
    @Schema(title = "预估POS金额", description = "预估POS金额")
    private BigDecimal posForecastAmount;

    @Schema(title = "前三个月月均零售额", description = "前三个月月均零售额")
    private BigDecimal retailAvgMonth;

    @Schema(title = "去年同期实际零售", description = "去年同期实际零售")
    private BigDecimal retailSamePeriodLastYear;

    @Schema(title = "活动零售目标", description = "活动零售目标")
    private BigDecimal retailTarget;

    @Schema(title = "目标同比增长率", description = "目标同比增长率")
    private BigDecimal targetYoyGrowthRate;

    @Schema(title = "月均目标环比增长率", description = "月均目标环比增长率")
    private BigDecimal targetMomGrowthRate;

    @Schema(title = "经销商计划投入费用", description = "经销商计划投入费用")
    private BigDecimal dealerPlanInvestAmount;

    @Schema(title = "连锁/单体店计划投入费用", description = "连锁/单体店计划投入费用")
    private BigDecimal chainPlanInvestAmount;

    @Schema(title = "制作材料", description = "制作材料")
    private String productionMaterial;

    @Schema(title = "制作材质规则ID", description = "制作材质规则ID")
    private Long productionMaterialRuleId;

    @Schema(title = "制作材料名称", description = "制作材料名称")
    private String productionMaterialName;

    @Schema(title = "制作数量", description = "制作数量")
    private Integer productionQuantity;

    @Schema(title = "制作面积", description = "制作面积")
    private BigDecimal productionArea;

    @Schema(title = "规划制作门店数", description = "规划制作门店数")
    private Integer planProductionStoreCount;

    @Schema(title = "活动省份编码", description = "活动省份编码")
    private String activityProvince;

    @Schema(title = "活动省份名称", description = "活动省份名称")
    private String activityProvinceName;

    @Schema(title = "培训时间", description = "培训时间")
    private LocalDate trainDate;

    /**
     * Check periods are full LocalDate values, so a period meant as a month still carries a
     * specific day.
     */
    @Schema(title = "销量考核开始期间", description = "销量考核开始期间")
    private LocalDate salesCheckStartPeriod;

    @Schema(title = "销量考核结束期间", description = "销量考核结束期间")
    private LocalDate salesCheckEndPeriod;

    @Schema(title = "销量考核维度编码", description = "销量考核维度编码")
    private String assessmentDimensionCode;

    @Schema(title = "销量考核维度名称", description = "销量考核维度名称")
    private String assessmentDimensionName;

    /**
     * The specification list takes part in the generated equals and hashCode, so its element order
     * and its contents affect equality.
     */
    @Schema(title = "规格", description = "规格")
    private List<CodeNameDTO> specification;

    @Schema(title = "预估邀约人数", description = "预估邀约人数")
    private Integer estimateInviteNum;

    @Schema(title = "销量目标数量", description = "销量目标数量")
    private BigDecimal salesTargetQty;

    @Schema(title = "销量数据来源", description = "销量数据来源")
    private String salesDataSource;

    @Schema(title = "预估增长率", description = "预估增长率")
    private BigDecimal targetGrowthRate;

    @Schema(title = "单盒/单场/单店申请费用", description = "单盒/单场/单店申请费用")
    private BigDecimal singleApplyFee;

    @Schema(title = "预估其他奖励", description = "预估其他奖励")
    private BigDecimal estimateOtherReward;

    @Schema(title = "费比", description = "费比")
    private BigDecimal feeRatio;

    /**
     * Unlike the province, which has a code and a name, the city is a single string.
     */
    @Schema(title = "活动城市", description = "活动城市")
    private String activityCity;

    /**
     * As a boxed Boolean this flag has three states, and a null value means "not set" rather than
     * false.
     */
    @Schema(title = "是否SFA执行", description = "是否SFA执行")
    private Boolean sfaPerform;

}
