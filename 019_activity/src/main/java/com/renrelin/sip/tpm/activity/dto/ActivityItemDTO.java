/*
 * Carries one activity clause between layers: its template and expense type, organisation,
 * customer and product scope, activity and expense dates, estimated amounts and ratios, threshold
 * levels, store splits, and fields filled only during Excel import. Lombok generates the setters,
 * equals, hashCode, toString, a builder and both constructors, while the getter for the template
 * code is written by hand. That getter never returns a blank value, so callers that read the
 * template through it always get a usable template even when the stored field is null or empty.
 */
package com.renrelin.sip.tpm.activity.dto;

import com.renrelin.sip.tpm.activity.enums.ActivityTemplateEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@Schema(title = "活动条款参数")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ActivityItemDTO {


    /**
     * Stays null for a clause that has not been saved yet; the Lombok builder and constructors do
     * not assign it.
     */
    @Schema(title = "条款主键id")
    private Long id;

    @Schema(title = "activityId")
    private Long activityId;

    @Schema(title = "行号")
    private Integer index;

    @Schema(title = "行编码")
    private String activityItemCode;

    @Schema(title = "活动模板（活动条款具体类型）")
    private String activityTemplateCode;

    @Schema(title = "方案类型")
    private String expenseTypeCode;

    @Schema(title = "方案类型名称")
    private String expenseTypeName;

    @Schema(title = "活动形式")
    private String activityMechanism;// 活动形式

    @Schema(title = "活动形式")
    private String activityMechanismName;// 活动形式

    @Schema(title = "成本中心")
    private String costCenterCode;

    @Schema(title = "成本中心")
    private String costCenterName;

    @Schema(title = "渠道")
    private String channelCode;

    @Schema(title = "渠道")
    private String channelName;

    @Schema(title = "计算方式")
    private String calculationType;// 计算方式

    @Schema(title = "基础销量")
    private String calcSalesBasis; // 基础销量

    @Schema(title = "核销方式")
    private List<String> paymentMethod;// 核销方式

    @Schema(title = "活动开始时间")
    private LocalDate activityStartDate;

    @Schema(title = "活动结束时间")
    private LocalDate activityEndDate;

    @Schema(title = "费用开始时间")
    private LocalDate expenseStartDate;

    @Schema(title = "费用结束时间")
    private LocalDate expenseEndDate;

    @Schema(title = "结案截止日期")
    private LocalDate conclusionDeadlineDate;

    @Schema(title = "活动描述")
    private String activityDescription;

    @Schema(title = "ka系统/平台")
    private String accountGroupCode;

    @Schema(title = "ka系统/平台")
    private String accountGroupName;

    @Schema(title = "组织code")
    private String hierarchyCode;

    @Schema(title = "经销商")
    private String soldToCode;

    @Schema(title = "经销商")
    private String soldToName;

    @Schema(title = "供应商")
    private String vendorCode;

    @Schema(title = "供应商")
    private String vendorName;

    @Schema(title = "送达方")
    private String shipToCode;

    @Schema(title = "送达方")
    private String shipToName;

    @Schema(title = "产品范围类型：all,tag,sku,其他")
    private String materialTagType;

    @Schema(title = "产品系列范围，code集合")
    private List<String> materialSeriesRange;

    @Schema(title = "产品系列返回值")
    private List<MaterialListDTO> materialSeriesRangeList;

    @Schema(title = "标签范围，id")
    private List<Long> materialTag;

    /**
     * Holds only SKU codes, while materialList beside it carries display DTOs that also include
     * names.
     */
    @Schema(title = "SKUcode集合")
    private List<String> materialRange;

    @Schema(title = "sku返回值（包含name）（前端回显，展示用）")
    private List<MaterialListDTO> materialList;

    @Schema(title = "金额拆分列表")
    private List<TsSplitByDateDTO> tsSplitByDate;


    @Schema(title = "预估含税金额")
    private BigDecimal amountWithTax;

    @Schema(title = "税率")
    private BigDecimal taxRate;

    @Schema(title = "预估未税金额")
    private BigDecimal amountWithoutTax;

    @Schema(title = "点数")
    private BigDecimal ratio;

    @Schema(title = "预估费比")
    private BigDecimal estimateRatio;

    @Schema(title = "预估销量")
    private BigDecimal salesForecast;

    @Schema(title = "坎级类型  全量 增量")
    private String thresholdLevelRules;

    @Schema(title = "坎级")
    private List<ThresholdLevelDTO> thresholdLevel;

    @Schema(title = "品牌方承担比例")
    private BigDecimal brandSideRadio;

    @Schema(title = "客户承担比例")
    private BigDecimal customerRadio;

    @Schema(title = "门店信息")
    private ActivityItemStoreDTO storeInfo;

    @Schema(title = "门店金额拆分信息")
    private List<ActivityItemStoreDTO> tsSplitByStoreList;


    @Schema(title = "审批后活动修改，新增条款保存可编辑标识")
    private String otherField1;

    private String projectCode;

    @Schema(title = "方案分解信息code")
    private String projectSplitCode;

    @Schema(title = "核销上限")
    private BigDecimal paymentCeiling;

    @Schema(title = "方案条款code")
    private String projectItemCode;

    @Schema(title = "excel导入时行号", hidden = true)
    private List<Integer> rowIndexList;

    @Schema(title = "excel导入时错误信息", hidden = true)
    @Builder.Default
    private List<String> messageList = new ArrayList<>();
    /**
     * Follows the same default as messageList, and each built object gets its own empty list
     * rather than one shared instance.
     */
    @Schema(title = "excel导入使用-门店列表", hidden = true)
    @Builder.Default
    private List<String> storeList = new ArrayList<>();

    @Schema(title = "包含上下级及自身组织名称")
    private Set<String> hierarchyCodes;

    /**
     * Replaces Lombok's generated getter, so only reads through this method see the fallback; the
     * field itself, the setter and the builder keep a blank value as it was given.
     */
    public String getActivityTemplateCode() {
        // isBlank treats null, "" and whitespace-only strings alike, so each of them falls back to
        // the GENERAL template instead of being returned.
        if(StringUtils.isBlank(activityTemplateCode)){
            return ActivityTemplateEnum.GENERAL.getTemplate();
        }
        return activityTemplateCode;
    }
}
