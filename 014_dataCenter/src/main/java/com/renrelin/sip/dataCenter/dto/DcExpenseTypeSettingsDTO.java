/*
 * Turns three kinds of expense-type setting rows (product level, payment method, payment data)
 * into one DTO shape, tagging each with a type code so they can be grouped together. The static
 * factories each copy the shared fields (expense code, activity mechanism, channel, business-zone
 * ids) plus one kind-specific field. getKey then builds a string key from those fields, adding the
 * kind-specific value only for payment kinds. The *Name fields are not filled by the factories and
 * stay null until set elsewhere.
 */
package com.renrelin.sip.dataCenter.dto;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.dataCenter.vo.PaymentDataVo;
import com.renrelin.sip.dataCenter.vo.PaymentMethodVo;
import com.renrelin.sip.dataCenter.vo.ProductLevelVo;
import com.renrelin.sip.model.BaseVO;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class DcExpenseTypeSettingsDTO extends BaseVO {

    private Long id;

    /**
     * Kind code: PL (1), PM (2) or PD (3). getKey branches on it and unboxes it, so it must be set
     * before getKey is called.
     */
    private Integer type;

    /**
     * 关联费用项code
     */
    private String expenseCode;

    /**
     * 活动机制code
     */
    private String activityMechanismCode;
    private String activityMechanismName;

    /**
     * 渠道code
     */
    private String channelCode;
    private String channelName;

    /**
     * 产品层级
     */
    private String productLevel;
    private String productLevelName;

    /**
     * 当前层级下的产品是否全选
     */
    private String isChooseAll;
    private String isChooseAllName;

    /**
     * 付款方式
     */
    private String paymentMethod;
    private String paymentMethodName;

    /**
     * 付款资料
     */
    private String paymentData;
    private String paymentDataName;

    /**
     * 中心代表区域名称
     */
    private String businessZoneName;


    /**
     * Builds one type-PL DTO per product-level row, copying its level and choose-all flag. A null
     * or empty input gives a new empty list.
     */
    public static List<DcExpenseTypeSettingsDTO> productDto(List<ProductLevelVo> productLevelList) {
        if (CollUtil.isEmpty(productLevelList)) {
            return new ArrayList<>();
        }
        List<DcExpenseTypeSettingsDTO> dcExpenseTypeSettingsDTOS = Lists.newArrayList();

        for (ProductLevelVo productLevelVo : productLevelList) {
            DcExpenseTypeSettingsDTO dcExpenseTypeSettingsDTO = new DcExpenseTypeSettingsDTO();
            dcExpenseTypeSettingsDTO.setExpenseCode(productLevelVo.getExpenseTypeCode());
            dcExpenseTypeSettingsDTO.setType(PL);
            dcExpenseTypeSettingsDTO.setActivityMechanismCode(productLevelVo.getActivityMechanismCode());
            dcExpenseTypeSettingsDTO.setChannelCode(productLevelVo.getChannelCode());
            dcExpenseTypeSettingsDTO.setProductLevel(productLevelVo.getProductLevel());
            dcExpenseTypeSettingsDTO.setIsChooseAll(productLevelVo.getIsChooseAll());
            dcExpenseTypeSettingsDTO.setBusinessZoneIdList(productLevelVo.getBusinessZoneIdList());
            dcExpenseTypeSettingsDTOS.add(dcExpenseTypeSettingsDTO);
        }
        return dcExpenseTypeSettingsDTOS;
    }

    /**
     * Same mapping for payment-data rows, tagged PD. Only paymentData is copied as the
     * kind-specific field.
     */
    public static List<DcExpenseTypeSettingsDTO> dataDto(List<PaymentDataVo> paymentDataList) {
        if (CollUtil.isEmpty(paymentDataList)) {
            return new ArrayList<>();
        }
        List<DcExpenseTypeSettingsDTO> dcExpenseTypeSettingsDTOS = Lists.newArrayList();

        for (PaymentDataVo paymentDataVo : paymentDataList) {
            DcExpenseTypeSettingsDTO dcExpenseTypeSettingsDTO = new DcExpenseTypeSettingsDTO();
            dcExpenseTypeSettingsDTO.setExpenseCode(paymentDataVo.getExpenseTypeCode());
            dcExpenseTypeSettingsDTO.setType(PD);
            dcExpenseTypeSettingsDTO.setActivityMechanismCode(paymentDataVo.getActivityMechanismCode());
            dcExpenseTypeSettingsDTO.setChannelCode(paymentDataVo.getChannelCode());
            dcExpenseTypeSettingsDTO.setPaymentData(paymentDataVo.getPaymentData());
            dcExpenseTypeSettingsDTO.setBusinessZoneIdList(paymentDataVo.getBusinessZoneIdList());
            dcExpenseTypeSettingsDTOS.add(dcExpenseTypeSettingsDTO);
        }
        return dcExpenseTypeSettingsDTOS;
    }

    /**
     * Same mapping for payment-method rows, tagged PM. Only paymentMethod is copied as the
     * kind-specific field.
     */
    public static List<DcExpenseTypeSettingsDTO> methodDto(List<PaymentMethodVo> paymentMethodList) {
        if (CollUtil.isEmpty(paymentMethodList)) {
            return new ArrayList<>();
        }
        List<DcExpenseTypeSettingsDTO> dcExpenseTypeSettingsDTOS = Lists.newArrayList();

        for (PaymentMethodVo paymentMethodVo : paymentMethodList) {
            DcExpenseTypeSettingsDTO dcExpenseTypeSettingsDTO = new DcExpenseTypeSettingsDTO();
            dcExpenseTypeSettingsDTO.setExpenseCode(paymentMethodVo.getExpenseTypeCode());
            dcExpenseTypeSettingsDTO.setType(PM);
            dcExpenseTypeSettingsDTO.setActivityMechanismCode(paymentMethodVo.getActivityMechanismCode());
            dcExpenseTypeSettingsDTO.setChannelCode(paymentMethodVo.getChannelCode());
            dcExpenseTypeSettingsDTO.setPaymentMethod(paymentMethodVo.getPaymentMethod());
            dcExpenseTypeSettingsDTO.setBusinessZoneIdList(paymentMethodVo.getBusinessZoneIdList());
            dcExpenseTypeSettingsDTOS.add(dcExpenseTypeSettingsDTO);
        }
        return dcExpenseTypeSettingsDTOS;
    }

    /**
     * getKey compares type with the literals 1, 2 and 3, so these values must stay in step with
     * those branches.
     */
    public static Integer PL = 1;
    public static Integer PM = 2;
    public static Integer PD = 3;

    /**
     * Example: expenseCode "E1" with type 2 gives "E1_2". A null code gives "null_2".
     */
    public String getExpenseCodeType() {
        return expenseCode + "_" + type;
    }

    /**
     * Builds the key from expense code, type, mechanism and channel (null becomes ""), then the
     * zone list. Example: "E1", type 2, null mechanism, channel "C", zones [5], method "M" gives
     * "E1_2__C_[5]M". Any other type gives null.
     */
    public String getKey() {
        List<Long> businessZoneIdList = this.getBusinessZoneIdList();
        // Uses the list's toString form, such as "[5, 7]". A null or empty list adds nothing, so
        // the key then ends in "_".
        String businessZoneKey = ((businessZoneIdList != null && !businessZoneIdList.isEmpty()) ? businessZoneIdList.toString() : "");
        if (type == 1) {
            return expenseCode + "_" + type + "_" + Optional.ofNullable(activityMechanismCode).orElse("") + "_"  + Optional.ofNullable(channelCode).orElse("") + "_" +businessZoneKey;
        } else if (type == 2) {
            // The payment value is appended with no separator after the zone part. A null value
            // appears as "null".
            return expenseCode + "_" + type + "_" + Optional.ofNullable(activityMechanismCode).orElse("") + "_"  + Optional.ofNullable(channelCode).orElse("") + "_" +businessZoneKey + paymentMethod;
        } else if (type == 3) {
            return expenseCode + "_" + type + "_" + Optional.ofNullable(activityMechanismCode).orElse("")  + "_" + Optional.ofNullable(channelCode).orElse("") + "_" +  businessZoneKey + paymentData;
        } else {
            return null;
        }
    }
}
