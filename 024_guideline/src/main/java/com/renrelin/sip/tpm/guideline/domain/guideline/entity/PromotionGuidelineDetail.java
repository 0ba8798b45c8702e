/*
 * Turns the guideline-detail DTOs of one promotion guideline into rows ready to save: one detail
 * row per DTO, plus child rows for channels, expense types, mechanisms and materials. Each child
 * row points back to its detail through the detail's id. The static converter reads the parent
 * guideline from the shared full-data holder to get its id, audit fields and business zone, so
 * that guideline must already be set, with its id, before the call. It sets each detail's control
 * flags from whether the matching DTO list has entries, then stores the five new lists on the
 * holder.
 */
package com.renrelin.sip.tpm.guideline.domain.guideline.entity;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.tpm.activity.dto.CodeNameDTO;
import com.renrelin.sip.tpm.guideline.dto.PromotionGuidelineDetailDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.beans.BeanUtils;

/**
* 活动规范历次申请细节;
* 如果complexType为全部范围时，则不会有channel、expense数据；
* {@link com.renrelin.sip.tpm.activity.enums.SeriesMaterialTypeEnum}
 * @link com.renrelin.sip.tpm.activity.enums.ActivityGuideCalculationTypeEnum
*/
@TableName(value = "promotion_guideline_detail", autoResultMap = true)
@Data
@EqualsAndHashCode(callSuper = true)
public class PromotionGuidelineDetail extends BaseEntity {

    /**
     * Id of the parent guideline. toEntityList always fills it from fullData's guideline, never
     * from the DTO.
     */
    private Long guidelineId;
    /**
     * 行编号；
     * 0;1;2;3;5;6
     */
    private String rowNum;
    /**
     * 控制级别；
     * 是公司控制
     * {@link ActivityGuideControlLevelEnum}
     */
    private String controlLevel;
    /**
     * 计算类型；
     * 是公司计算类型；
     * 费用申请汇总计算时，为空。
     * 明细计算时，必须填写
     * {@link}ActivityGuideCalculationTypeEnum
     * 产品范围：产品组合
     */
    private String calculationType;
    /**
     * 物料是否控制；
     * 序列：系列，
     * 具体物料：选择物料
     * 空：无
     */
    private Boolean isControlMaterial;
    /**
     * 渠道是否控制；
     * 是物流配送渠道
     * 全国：是
     * 大区：是
     * 事业部：是
     * 产品组合：是
     * 具体客户：是
     * 空：否
     */
    private Boolean isControlChannel;
    /**
     * 活动形式是否控制；
     * 无活动形式类型时为否
     * 是公司申请时的活动形式标识
     */
    @Schema(title = "活动形式是否控制")
    private Boolean isControlActivityFormat;
    /**
     * 门店是否控制；
     * 用于判断申请中门店范围是否全部门店
     * 费用申请汇总计算时，为空。
     * 明细计算时，必须填写
     */
    @Schema(title = "门店是否控制")
    private Boolean isControlStore;

    /**
     * 政策消费最高折扣；
     * 外部考核
     * 是公司申请时的内部考核-折扣结果标识
     */
    private BigDecimal discountCeiling;
    /**
     * 机制是否控制；
     * 是公司机制（机制管理）
     *
     */
    private Boolean isControlMechanism;
    /**
     * 费用类型是否控制；
     * 无费用类型为否
     * 是公司的费用类型
     */
    private Boolean isControlExpense;
    /**
     * 申请间隔天数；ActivityCalculationDTO
     * 外部考核
     */
    private Integer intervalDays;
    /**
     * 申请周期天数；
     * 兑现周期-结束时间-开始时间
     */
    private Integer cycleDaysCeiling;
    /**
     * 申请次数；
     * 有几个周期times就是多少
     */
    private Integer timesCeiling;

    /**
     * 综合费用率=进货费用率+费用类型汇总
     * 即:进货协议标识(是)时，综合费用率=进货费用率+外部控制-申请费用占比的金额/外部控制-内部考核-进货额最高标识的金额(即:进货费用率);
     * 进货协议标识(否)时，综合费用率=费用类型汇总
     * 其中：费用类型汇总=外部控制-申请费用占比的金额/外部控制-内部考核-进货额最高标识的金额
     * 如果为全部费用类型，外部控制-申请费用占比（部分金额） 即为 申请区域指标进货额最高部分或申请客户指标进货额最高部分
     */
    private BigDecimal comprehensivePercentage;

    /**
     * Requires a non-null detailList and a non-null fullData.getPromotionGuideline(). An empty
     * detailList still replaces all five lists on fullData, each with an empty list. Child rows
     * are built only after the detail id is settled, because every child copies that id.
     */
    public static void toEntityList(List<PromotionGuidelineDetailDTO> detailList,PromotionGuidelineFullData fullData){

        // The detail list is sized up front because there is exactly one detail row per DTO. The
        // child lists grow freely, since one DTO can produce any number of child rows.
        List<PromotionGuidelineDetail> promotionGuidelineDetailList = new ArrayList<>(detailList.size());
        List<PromotionGuidelineDetailChannel> promotionGuidelineDetailChannelList = new ArrayList<>();
        List<PromotionGuidelineDetailMaterial> promotionGuidelineDetailMaterialList = new ArrayList<>();
        List<PromotionGuidelineDetailExpenseType> promotionGuidelineDetailExpenseTypeList = new ArrayList<>();
        List<PromotionGuidelineDetailMechanism> promotionGuidelineDetailMechanismList = new ArrayList<>();
        for (PromotionGuidelineDetailDTO promotionGuidelineDetailDTO : detailList) {
            PromotionGuidelineDetail promotionGuidelineDetail = new PromotionGuidelineDetail();
            // Copies every property with a matching name and compatible type, including any id and
            // control flags the DTO carries. The channel, expense and mechanism flags are always
            // overwritten below. isControlMaterial keeps its copied value unless a material branch
            // sets it to true or it is still null at the end.
            BeanUtils.copyProperties(promotionGuidelineDetailDTO,promotionGuidelineDetail);
            promotionGuidelineDetail.setGuidelineId(fullData.getPromotionGuideline().getId());
            // An id supplied by the DTO is kept, so an existing detail stays the same row. A new
            // detail gets an id from IdWorker here, before the child mappings below read it
            // through getId().
            if(promotionGuidelineDetailDTO.getId()==null){
                promotionGuidelineDetail.setId(IdWorker.getId());
            }
            // Creation and last-modified stamps come from the parent guideline, not the DTO. Every
            // detail therefore carries the same audit values as the guideline it belongs to.
            promotionGuidelineDetail.setCreatedUserId(fullData.getPromotionGuideline().getCreatedUserId());
            promotionGuidelineDetail.setCreatedUserName(fullData.getPromotionGuideline().getCreatedUserName());
            promotionGuidelineDetail.setCreatedTime(fullData.getPromotionGuideline().getCreatedTime());
            promotionGuidelineDetail.setLastModifiedTime(fullData.getPromotionGuideline().getLastModifiedTime());
            promotionGuidelineDetail.setLastModifiedUserId(fullData.getPromotionGuideline().getLastModifiedUserId());
            promotionGuidelineDetail.setLastModifiedUserName(fullData.getPromotionGuideline().getLastModifiedUserName());
            promotionGuidelineDetail.setTenantId(1L);
            promotionGuidelineDetail.setBusinessZoneId(fullData.getPromotionGuideline().getBusinessZoneId());
            // Each code/name pair becomes one channel row. A null or empty channel list leaves no
            // channel rows and marks the channel as not controlled.
            if(CollUtil.isNotEmpty(promotionGuidelineDetailDTO.getChannelList())){
                List<PromotionGuidelineDetailChannel> collect = promotionGuidelineDetailDTO.getChannelList().stream().map(item -> {
                    PromotionGuidelineDetailChannel promotionGuidelineDetailChannel = new PromotionGuidelineDetailChannel();
                    promotionGuidelineDetailChannel.setChannelCode(item.getCode());
                    promotionGuidelineDetailChannel.setChannelName(item.getName());
                    promotionGuidelineDetailChannel.setGuidelineDetailId(promotionGuidelineDetail.getId());
                    return promotionGuidelineDetailChannel;
                }).collect(Collectors.toList());

                promotionGuidelineDetailChannelList.addAll(collect);
                promotionGuidelineDetail.setIsControlChannel(true);
            }else{
                promotionGuidelineDetail.setIsControlChannel(false);
            }

            if(CollUtil.isNotEmpty(promotionGuidelineDetailDTO.getExpenseTypeList())){
                // Each expense-type entry is a list of code/name pairs, and only its last element
                // is kept. For example, [[A, Promotion], [A01, Display]] yields the row
                // A01/Display. Every inner list therefore needs at least one element, or
                // item.size() - 1 is out of range.
                List<CodeNameDTO> expenseTypeList = promotionGuidelineDetailDTO.getExpenseTypeList().stream().map(item -> item.get(item.size() - 1)).collect(Collectors.toList());
                List<PromotionGuidelineDetailExpenseType> collect = expenseTypeList.stream().map(item -> {
                    PromotionGuidelineDetailExpenseType promotionGuidelineDetailExpenseType = new PromotionGuidelineDetailExpenseType();
                    promotionGuidelineDetailExpenseType.setExpenseTypeCode(item.getCode());
                    promotionGuidelineDetailExpenseType.setExpenseTypeName(item.getName());
                    promotionGuidelineDetailExpenseType.setGuidelineDetailId(promotionGuidelineDetail.getId());
                    return promotionGuidelineDetailExpenseType;
                }).collect(Collectors.toList());
                promotionGuidelineDetailExpenseTypeList.addAll(collect);
                promotionGuidelineDetail.setIsControlExpense(true);
            }else{
                promotionGuidelineDetail.setIsControlExpense(false);
            }

            // Mechanisms follow the same pattern as channels. One row is made per code/name pair,
            // and an empty list means the mechanism is not controlled.
            if(CollUtil.isNotEmpty(promotionGuidelineDetailDTO.getMechanismList())){
                List<PromotionGuidelineDetailMechanism> collect = promotionGuidelineDetailDTO.getMechanismList().stream().map(item -> {
                    PromotionGuidelineDetailMechanism promotionGuidelineDetailMechanism = new PromotionGuidelineDetailMechanism();
                    promotionGuidelineDetailMechanism.setMechanismCode(item.getCode());
                    promotionGuidelineDetailMechanism.setMechanismName(item.getName());
                    promotionGuidelineDetailMechanism.setGuidelineDetailId(promotionGuidelineDetail.getId());
                    return promotionGuidelineDetailMechanism;
                }).collect(Collectors.toList());
                promotionGuidelineDetailMechanismList.addAll(collect);
                promotionGuidelineDetail.setIsControlMechanism(true);
            }else{
                promotionGuidelineDetail.setIsControlMechanism(false);
            }
            //全部物料
            if(CollUtil.isEmpty(promotionGuidelineDetailDTO.getSeriesList())
                && CollUtil.isEmpty(promotionGuidelineDetailDTO.getMaterialList())
                && promotionGuidelineDetailDTO.getMaterialType() !=null){
                // All-materials case: there are no series and no specific materials, but a
                // material type is given. It is stored as a single material row that carries only
                // the type and the detail id, and it still counts as material control.
                PromotionGuidelineDetailMaterial promotionGuidelineDetailMaterial= new PromotionGuidelineDetailMaterial();
                promotionGuidelineDetailMaterial.setMaterialType(promotionGuidelineDetailDTO.getMaterialType());
                promotionGuidelineDetailMaterial.setGuidelineDetailId(promotionGuidelineDetail.getId());
                promotionGuidelineDetailMaterialList.add(promotionGuidelineDetailMaterial);
                promotionGuidelineDetail.setIsControlMaterial(true);
            }else{
                // Series and specific materials are not exclusive. When both lists have entries,
                // both add rows to the same material list, and each branch sets the flag to true.
                if(CollUtil.isNotEmpty(promotionGuidelineDetailDTO.getSeriesList())){
                    // Null series entries are dropped before mapping. A series list holding only
                    // nulls therefore adds no rows but still sets isControlMaterial to true.
                    List<PromotionGuidelineDetailMaterial> collect = promotionGuidelineDetailDTO.getSeriesList().stream().filter(Objects::nonNull).map(item -> {
                        PromotionGuidelineDetailMaterial seriesMaterial = new PromotionGuidelineDetailMaterial();
                        seriesMaterial.setSeriesCode(item.getCode());
                        seriesMaterial.setSeriesName(item.getName());
                        // Each series row and specific-material row repeats the DTO's material
                        // type, which may be null here, unlike in the all-materials case.
                        seriesMaterial.setMaterialType(promotionGuidelineDetailDTO.getMaterialType());
                        seriesMaterial.setGuidelineDetailId(promotionGuidelineDetail.getId());
                        return seriesMaterial;
                    }).collect(Collectors.toList());
                    promotionGuidelineDetailMaterialList.addAll(collect);
                    promotionGuidelineDetail.setIsControlMaterial(true);
                }

                if(CollUtil.isNotEmpty(promotionGuidelineDetailDTO.getMaterialList())){
                    List<PromotionGuidelineDetailMaterial> collect = promotionGuidelineDetailDTO.getMaterialList().stream().map(item -> {
                        PromotionGuidelineDetailMaterial materialItem = new PromotionGuidelineDetailMaterial();
                        materialItem.setMaterialCode(item.getCode());
                        materialItem.setMaterialName(item.getName());
                        materialItem.setMaterialType(promotionGuidelineDetailDTO.getMaterialType());
                        materialItem.setGuidelineDetailId(promotionGuidelineDetail.getId());
                        return materialItem;
                    }).collect(Collectors.toList());
                    promotionGuidelineDetailMaterialList.addAll(collect);
                    promotionGuidelineDetail.setIsControlMaterial(true);
                }
            }
            // Fallback for when no material branch set the flag and the copied value was null. For
            // example, with no series, no materials and a null material type, the flag becomes
            // false. If the DTO had sent true in that same case, the copied true would remain.
            if(promotionGuidelineDetail.getIsControlMaterial() == null){
                promotionGuidelineDetail.setIsControlMaterial(false);
            }

            promotionGuidelineDetailList.add(promotionGuidelineDetail);
        }

        // These setters replace whatever lists the holder had before rather than appending. The
        // child rows are linked to their details only through guidelineDetailId, so saving details
        // and children consistently is left to the caller.
        fullData.setPromotionGuidelineDetailList(promotionGuidelineDetailList);
        fullData.setPromotionGuidelineDetailChannelList(promotionGuidelineDetailChannelList);
        fullData.setPromotionGuidelineDetailExpenseTypeList(promotionGuidelineDetailExpenseTypeList);
        fullData.setPromotionGuidelineDetailMaterialList(promotionGuidelineDetailMaterialList);
        fullData.setPromotionGuidelineDetailMechanismList(promotionGuidelineDetailMechanismList);


    }

}
