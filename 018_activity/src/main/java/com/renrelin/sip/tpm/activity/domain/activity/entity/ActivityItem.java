/*
 * Persistence entity for the activity_item table, one activity line of an expense application.
 * Fields carrying @ChangeValue are tagged with an AdjustFieldTypeEnum value, and list fields are
 * stored as JSON columns through type handlers. Fields marked exist = false are never read from or
 * written to the table; they hold values filled in at run time, such as Excel import row numbers
 * and errors. The DTO constructor copies matching properties and then rescales the percentage
 * inputs into fractions. getSalesBaseType derives a sell type from the free text in
 * calcSalesBasis.
 */
package com.renrelin.sip.tpm.activity.domain.activity.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;
import com.renrelin.sip.handler.ListInteger2ListLongTypeHandler;
import com.renrelin.sip.tpm.activity.annotation.ChangeValue;
import com.renrelin.sip.tpm.activity.constants.MaterialListDTOJsonHandel;
import com.renrelin.sip.tpm.activity.constants.ThresholdLevelDTOJsonHandel;
import com.renrelin.sip.tpm.activity.constants.TsSplitByDateJsonHandel;
import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.MaterialListDTO;
import com.renrelin.sip.tpm.activity.dto.ThresholdLevelDTO;
import com.renrelin.sip.tpm.activity.dto.TsSplitByDateDTO;
import com.renrelin.sip.tpm.activity.enums.AdjustFieldTypeEnum;
import com.renrelin.sip.tpm.activity.enums.SellTypeEnum;
import com.renrelin.sip.tpm.activity.vo.SplitSkuInfoVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;

/**
 * <p>
 * 费控申请单-活动信息 实体类
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@TableName(value = "activity_item", autoResultMap = true)
public class ActivityItem extends OtherFieldBaseEntity {
    private Long activityId;
    /**
     * The column name is wrapped in backticks so the generated SQL treats it as an identifier
     * rather than the reserved word INDEX.
     */
    @TableField("`index`")
    private Integer index;
    private String activityItemCode;
    /**
     * 活动机制
     */
    private String activityMechanism;
    private String activityMechanismName;
    private String activityTemplateCode;
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.ACTIVITY_DESCRIPTION)
    private String activityDescription;
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.SOLD_TO_CODE)
    private String soldToCode;
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.SOLD_TO_NAME)
    private String soldToName;
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.ACCOUNT_GROUP_CODE)
    private String accountGroupCode;
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.ACCOUNT_GROUP_NAME)
    private String accountGroupName;
    private String supplyType;
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.VENDOR_CODE)
    private String vendorCode;
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.VENDOR_NAME)
    private String vendorName;
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.COST_CENTER_CODE)
    private String costCenterCode;
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.COST_CENTER_NAME)
    private String costCenterName;
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.CHANNEL_CODE)
    private String channelCode;
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.CHANNEL_NAME)
    private String channelName;
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.HIERARCHY_CODE)
    private String hierarchyCode;
    private String shipToCode;
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.SHIP_TO_NAME)
    private String shipToName;
    private LocalDate activityStartDate;
    private LocalDate activityEndDate;
    private LocalDate expenseStartDate;
    private LocalDate expenseEndDate;
    private LocalDate conclusionDeadlineDate;
    private String expenseTypeTop;
    /**
     * 费用类型code
     */
    private String expenseTypeCode;
    private String expenseTypeName;
    private String projectItemCode;
    private String calculationType;
    private String calcSalesBasis;
    @TableField(value = "payment_method",typeHandler = JacksonTypeHandler.class)
    private List<String> paymentMethod;
    private BigDecimal salesForecast;
    private BigDecimal ratio;
    private BigDecimal amountWithTax;
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.TAX_RATE)
    private BigDecimal taxRate;
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.AMOUNT_WITHOUT_TAX)
    private BigDecimal amountWithoutTax;
    /**
     * Each date split entry is serialized through TsSplitByDateJsonHandel, which again depends on
     * autoResultMap for reads.
     */
    @TableField(value = "ts_split_by_date",typeHandler = TsSplitByDateJsonHandel.class)
    private List<TsSplitByDateDTO> tsSplitByDate;
    private Boolean isClose;
    private String conclusionStatus;
    /**
     * 活动物料标签范围类型，M1  M2
     */
    private String materialTagType;
    /**
     * 活动物料范围（序列code）
     */
    @TableField(value = "material_series_range",typeHandler = JacksonTypeHandler.class)
    private List<String> materialSeriesRange;

    /**
     * 序列选择另存（增加序列name），保存用这个，前端用上面那个
     */
    @TableField(value = "material_series_range_list",typeHandler = MaterialListDTOJsonHandel.class)
    private List<MaterialListDTO> materialSeriesRangeList;
    /**
     * 物料标签
     */
    @TableField(value = "material_tag",typeHandler = ListInteger2ListLongTypeHandler.class)
    private List<Long> materialTag;
    /**
     * 活动物料范围（物料code）
     */
    @TableField(value = "material_range",typeHandler = JacksonTypeHandler.class)
    private List<String> materialRange;
    /**
     * 序列选择另存（增加物料name），保存用这个，前端用上面那个
     */
    @TableField(value = "material_list",typeHandler = MaterialListDTOJsonHandel.class)
    private List<MaterialListDTO> materialList;

    //多档阈值返利规则描述
    private String thresholdLevelRules;
    /**
     * 多档阈值档位详情，json格式
     */
    @TableField(value = "threshold_level",typeHandler = ThresholdLevelDTOJsonHandel.class)
    private List<ThresholdLevelDTO> thresholdLevel;
    //品牌费用占比(切换方案保存确认)
    private BigDecimal brandSideRadio;
    //客户费用占比(切换方案保存确认)
    private BigDecimal customerRadio;
    //最大支付上限
    private BigDecimal paymentCeiling;
    @Schema(title = "方案分解信息code")
    private String projectSplitCode;
    /**
     * 物料序列
     */
    @TableField(value = "material_series_code_list",typeHandler = JacksonTypeHandler.class)
    private List<String> materialSeriesCodeList;

    /**
     * 活动类型 IO
     */
    private String activityTypeCode;
    /**
     * 预算类型 IO
     */
    private String budgetTypeCode;
    /**
     * 预算项 IO
     */
    private String commitmentItem;
    /**
     * 预算负责人 IO
     */
    private String budgetOwnerCode;
    /**
     * 虚拟预算负责人 IO
     */
    private String budgetOwnerVirtualCode;
    /**
     * From here on, every field is excluded from inserts, updates and selects, so values set on
     * them are lost once the entity is reloaded from the database.
     */
    @TableField(exist = false)
    private Integer sendSfa;
    /**
     * GS口径费用
     */
    @TableField(exist = false)
    private BigDecimal baseGs;
    /**
     * sku分解信息
     */
    @TableField(exist = false)
    private List<SplitSkuInfoVO> splitSkuInfoVOS;
    /**
     * 申请人
     */
    @TableField(exist = false)
    private Long applyUserId;
    /**
     * 主活动code
     */
    @TableField(exist = false)
    private String activityCode;
    /**
     * 主活动name
     */
    @TableField(exist = false)
    private String activityName;
    /**
     * Import rows that were merged into one item can keep several source row numbers here, so
     * errors can point back to each of them.
     */
    @TableField(exist = false)
    @Schema(title = "excel导入时行号",hidden = true)
    private List<Integer> rowIndexList;
    /**
     * This list starts out empty rather than null, so validation code can append messages without
     * a null check on a freshly built instance.
     */
    @TableField(exist = false)
    @Schema(title = "excel导入时错误信息",hidden = true)
    private List<String> messageList=new ArrayList<>();
    @TableField(exist = false)
    @Schema(title = "excel导入使用-门店列表",hidden = true)
    private List<String> storeList=new ArrayList<>();

    public ActivityItem() {
    }

    public ActivityItem(ActivityItemDTO activityItemDTO) {
        // Copies every property whose name and type match. The three ratio fields copied here are
        // overwritten just below, so they never keep the raw percentage values.
        BeanUtils.copyProperties(activityItemDTO, this);
        // The null check looks only at the brand share. When it is missing, the whole cost goes to
        // the brand: brand 1 and customer 0. Otherwise both values are converted from percentages,
        // e.g. brand 30 and customer 70 become 0.3 and 0.7. Dividing by 100 always gives a
        // terminating decimal, so divide without a rounding mode does not throw.
        if(activityItemDTO.getBrandSideRadio()==null){
            this.setBrandSideRadio(BigDecimal.ONE);
            this.setCustomerRadio(BigDecimal.ZERO);
        }else {
            this.setBrandSideRadio(activityItemDTO.getBrandSideRadio().divide(BigDecimal.valueOf(100)));
            this.setCustomerRadio(activityItemDTO.getCustomerRadio().divide(BigDecimal.valueOf(100)));
        }
        // A missing ceiling defaults to 1, meaning 100%. A supplied value such as 80 is stored as
        // 0.8.
        if(activityItemDTO.getPaymentCeiling()==null){
            this.setPaymentCeiling(BigDecimal.ONE);
        }else {
            this.setPaymentCeiling(activityItemDTO.getPaymentCeiling().divide(BigDecimal.valueOf(100)));
        }
    }

    /**
     * 销量类型
     * @return
     */
    public String getSalesBaseType() {
        // The result is the enum name as a string, not the enum itself. A null basis returns this
        // empty string, whereas an empty basis falls through and returns SELL_IN.
        String SalesBaseType = "";
        if(calcSalesBasis == null){
            return SalesBaseType;
        }
        // The checks run in order and later matches overwrite earlier ones. For example, "出货POS"
        // first sets SELL_OUT and then becomes POS, so POS takes precedence.
        if(calcSalesBasis.indexOf("出货") != -1){
            SalesBaseType = SellTypeEnum.SELL_OUT.name();
        }
        // Only the exact lowercase and uppercase spellings match. A mixed-case "Pos" is not
        // detected and ends up as SELL_IN unless the text also contains 出货.
        if(calcSalesBasis.indexOf("pos") != -1||calcSalesBasis.indexOf("POS") != -1){
            SalesBaseType = SellTypeEnum.POS.name();
        }
        // Any non-null text that matched neither rule, including the empty string, falls back to
        // SELL_IN.
        if(StringUtils.isEmpty(SalesBaseType)){
            SalesBaseType = SellTypeEnum.SELL_IN.name();
        }
        return SalesBaseType;
    }
}
