/*
 * Maps expense-type setting records into spreadsheet rows that say how a cost is written off (the
 * payment method), bound to EasyExcel columns 0–4. The starred headers also carry non-blank
 * checks. Each static converter takes either the DTO or the VO form of the settings, keeps only
 * records whose type matches PM, and copies the matching fields into new instances. The DTO path
 * also fills the expense code and business-zone data, which the VO path leaves unset.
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

/**
 * Lombok generates the accessors, and equality also compares the inherited BaseVO fields, such as
 * the business-zone id list set below.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PaymentMethodVo extends BaseVO {
    /**
     * Discriminator copied from the source record, and it has no Excel column; rows built by the
     * converters carry the PM value here.
     */
    private Integer type;
    /** 费用科目编码 **/
    @ExcelProperty(value = "*费用科目编码",index = 0)
    @NotBlank(message = "费用科目编码不能为空")
    private String expenseTypeCode;
    /**  活动类型编码 **/
    private String activityMechanismCode;
    /**  活动类型名称 **/
    @ExcelProperty(value = "活动形式",index = 2)
    private String activityMechanismName;

    /**  渠道编码 **/
    private String channelCode;
    /**  渠道名称 **/
    @ExcelProperty(value = "渠道",index = 3)
    private String channelName;

    /**  核销方式编码 **/
    private String paymentMethod;
    /**  核销方式名称 **/
    @ExcelProperty(value = "*核销方式",index = 4)
    @NotBlank(message = "核销方式不能为空")
    private String paymentMethodName;
    /**
     *    业务单元
     */
    @ExcelProperty(value = "*业务单元",index = 1)
    @NotBlank(message = "业务单元不能为空")
    private String businessZoneName;

    public static List<PaymentMethodVo> productDto(List<DcExpenseTypeSettingsDTO> vos) {
        // A null or empty input yields a new, empty mutable list rather than null, so callers can
        // iterate or add to the result directly.
        if (CollUtil.isEmpty(vos)) {
            return new ArrayList<>();
        }
        List<PaymentMethodVo> dtos = Lists.newArrayList();
        for (DcExpenseTypeSettingsDTO vo : vos) {
            // Records of other setting types in the same list are skipped, so a mixed list can be
            // passed in; for example, three inputs with one PM record give a one-element result.
            if (vo.getType() != DcExpenseTypeSettingsDTO.PM) {
                continue;
            }

            PaymentMethodVo dto = new PaymentMethodVo();
            dto.setType(vo.getType());
            // The source calls this field expenseCode, and it fills the column-0 expense type
            // code.
            dto.setExpenseTypeCode(vo.getExpenseCode());
            dto.setActivityMechanismCode(vo.getActivityMechanismCode());
            dto.setActivityMechanismName(vo.getActivityMechanismName());
            dto.setChannelCode(vo.getChannelCode());
            dto.setChannelName(vo.getChannelName());
            dto.setPaymentMethod(vo.getPaymentMethod());
            dto.setPaymentMethodName(vo.getPaymentMethodName());
            // Business-zone ids come from the inherited field and have no Excel column; only the
            // zone name at column 1 is exported.
            dto.setBusinessZoneIdList(vo.getBusinessZoneIdList());
            dto.setBusinessZoneName(vo.getBusinessZoneName());
            dtos.add(dto);
        }
        return dtos;
    }

    /**
     * Builds rows from the VO form using the same PM filter and empty-input result as productDto.
     * It copies only the type, activity, channel and payment-method fields, so expenseTypeCode and
     * businessZoneName stay null and the business-zone ids are not set.
     */
    public static List<PaymentMethodVo> productVO(List<DcExpenseTypeSettingsVO> vos) {
        if (CollUtil.isEmpty(vos)) {
            return new ArrayList<>();
        }
        List<PaymentMethodVo> methodVoList = Lists.newArrayList();
        for (DcExpenseTypeSettingsVO vo : vos) {
            if (vo.getType() != DcExpenseTypeSettingsDTO.PM) {
                continue;
            }
            PaymentMethodVo methodVo = new PaymentMethodVo();
            methodVo.setType(vo.getType());
            methodVo.setActivityMechanismCode(vo.getActivityMechanismCode());
            methodVo.setActivityMechanismName(vo.getActivityMechanismName());
            methodVo.setChannelCode(vo.getChannelCode());
            methodVo.setChannelName(vo.getChannelName());
            methodVo.setPaymentMethod(vo.getPaymentMethod());
            methodVo.setPaymentMethodName(vo.getPaymentMethodName());
            methodVoList.add(methodVo);
        }
        return methodVoList;
    }
}
