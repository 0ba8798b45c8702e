/*
 * Holds one payment-data setting row that maps to spreadsheet columns 0 to 4, and builds such rows
 * from expense type settings. Both static factories keep only entries whose type is
 * DcExpenseTypeSettingsDTO.PD and copy their fields into new rows. The code fields have no column
 * annotation and travel alongside the displayed names.
 */
package com.renrelin.sip.dataCenter.vo;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.dataCenter.dto.DcExpenseTypeSettingsDTO;
import com.renrelin.sip.model.BaseVO;
import com.google.common.collect.Lists;

import jakarta.validation.constraints.NotBlank;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class PaymentDataVo extends BaseVO {

    /**
     * Returns a new empty list for null or empty input. Unlike productVo, it also copies the
     * expense code into expenseTypeCode and copies the business zone ids and name.
     */
    public static List<PaymentDataVo> productDto(List<DcExpenseTypeSettingsDTO> vos) {
        if(CollUtil.isEmpty(vos)){
            return new ArrayList<>();
        }
        List<PaymentDataVo> dtos = Lists.newArrayList();
        for (DcExpenseTypeSettingsDTO vo : vos) {
            // Only PD entries become rows. For example, three settings of which one is PD give a
            // one-element list.
            if(vo.getType() != DcExpenseTypeSettingsDTO.PD){
                continue;
            }
            PaymentDataVo dto = new PaymentDataVo();
            dto.setType(vo.getType());
            dto.setExpenseTypeCode(vo.getExpenseCode());
            dto.setActivityMechanismCode(vo.getActivityMechanismCode());
            dto.setActivityMechanismName(vo.getActivityMechanismName());
            dto.setChannelCode(vo.getChannelCode());
            dto.setChannelName(vo.getChannelName());
            dto.setPaymentData(vo.getPaymentData());
            dto.setPaymentDataName(vo.getPaymentDataName());
            dto.setBusinessZoneIdList(vo.getBusinessZoneIdList());
            dto.setBusinessZoneName(vo.getBusinessZoneName());
            dtos.add(dto);
        }
        return dtos;
    }

    /**
     * Uses the same PD filter as productDto but leaves expenseTypeCode and the business zone
     * fields null on every row it builds.
     */
    public static List<PaymentDataVo> productVo(List<DcExpenseTypeSettingsVO> vos) {
        if(CollUtil.isEmpty(vos)){
            return new ArrayList<>();
        }
        List<PaymentDataVo> dtos = Lists.newArrayList();
        for (DcExpenseTypeSettingsVO vo : vos) {
            if(vo.getType() != DcExpenseTypeSettingsDTO.PD){
                continue;
            }
            PaymentDataVo dto = new PaymentDataVo();
            dto.setType(vo.getType());
            dto.setActivityMechanismCode(vo.getActivityMechanismCode());
            dto.setActivityMechanismName(vo.getActivityMechanismName());
            dto.setChannelCode(vo.getChannelCode());
            dto.setChannelName(vo.getChannelName());
            dto.setPaymentData(vo.getPaymentData());
            dto.setPaymentDataName(vo.getPaymentDataName());
            dtos.add(dto);
        }
        return dtos;
    }

    private Integer type;

    /**
     * The sheet's columns are expense code, business zone, activity form, channel and payment
     * material, at indexes 0 to 4. NotBlank marks the required columns, whose headers start with
     * an asterisk.
     */
    @ExcelProperty(value = "*费用科目编码", index = 0)
    @NotBlank(message = "费用科目编码不能为空")
    private String expenseTypeCode;

    /**
     * Like channelCode and paymentData, this code has no ExcelProperty, so it has no spreadsheet
     * column and is filled only by the factories or setters.
     */
    private String activityMechanismCode;

    @ExcelProperty(value = "活动形式", index = 2)
    private String activityMechanismName;

    private String channelCode;

    @ExcelProperty(value = "渠道", index = 3)
    private String channelName;

    private String paymentData;

    @ExcelProperty(value = "*核销材料", index = 4)
    @NotBlank(message = "核销材料不能为空")
    private String paymentDataName;

    @ExcelProperty(value = "*业务单元", index = 1)
    @NotBlank(message = "业务单元不能为空")
    private String businessZoneName;
}
