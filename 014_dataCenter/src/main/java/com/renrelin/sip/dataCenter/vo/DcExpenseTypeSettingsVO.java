/*
 * Holds one expense-type setting row that ties an activity mechanism and a channel to a product
 * line, a payment method or a payment data entry, with the type field telling which of the three
 * applies. The three static factories turn lists of ProductLevelVo, PaymentMethodVo and
 * PaymentDataVo into these rows, each stamping its own type constant and copying only codes, never
 * names. getExpenseCodeType joins the expense code and type into one composite key.
 */
package com.renrelin.sip.dataCenter.vo;

import cn.hutool.core.collection.CollUtil;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 费用配置
 *
 */
@Data
public class DcExpenseTypeSettingsVO {

    /**
     * 类型  1:产品线 2:支付方式 3:支付数据
     */
    private Integer type;

    /**
     * No factory method below sets this, so rows they build have a null expense code until a
     * caller fills it in.
     */
    private String expenseCode;

    /**
     * 活动机制编号
     */
    private String activityMechanismCode;

    /**
     * 活动机制名称
     */
    private String activityMechanismName;

    /**
     * 渠道编号
     */
    private String channelCode;

    /**
     * 渠道名称
     */
    private String channelName;

    /**
     * 产品线编号
     */
    private String productLevel;

    /**
     * 产品线名称
     */
    private String productLevelName;

    /**
     * 是否全选
     */
    private String isChooseAll;

    /**
     * 支付方式编号
     */
    private String paymentMethod;

    /**
     * 支付方式名称
     */
    private String paymentMethodName;

    /**
     * 支付数据编号
     */
    private String paymentData;

    /**
     * 支付数据名称
     */
    private String paymentDataName;

    /**
     * Type values stamped by the factories: PL for productDto, PM for methodDto, PD for dataDto.
     */
    public static Integer PL = 1;
    public static Integer PM = 2;
    public static Integer PD = 3;

    private Boolean sfaPerform;

    /**
     * Builds one type-1 row per input, copying the mechanism code, channel code, product line and
     * choose-all flag, while the name fields stay null. A null or empty input yields a new empty
     * list, not null, so callers can iterate the result without checks.
     */
    public static List<DcExpenseTypeSettingsVO> productDto(List<ProductLevelVo> vos){
        if (CollUtil.isEmpty(vos)) {
            return new ArrayList<>();
        }
        List<DcExpenseTypeSettingsVO> dtos = Lists.newArrayList();
        for (ProductLevelVo vo : vos) {
            DcExpenseTypeSettingsVO dto = new DcExpenseTypeSettingsVO();
            dto.setType(PL);
            dto.setActivityMechanismCode(vo.getActivityMechanismCode());
            dto.setChannelCode(vo.getChannelCode());
            dto.setProductLevel(vo.getProductLevel());
            dto.setIsChooseAll(vo.getIsChooseAll());
            dtos.add(dto);
        }
        return dtos;
    }

    /**
     * Same pattern as productDto, but each row gets type 3 and the payment data code.
     */
    public static List<DcExpenseTypeSettingsVO> dataDto(List<PaymentDataVo> vos){
        if (CollUtil.isEmpty(vos)) {
            return new ArrayList<>();
        }
        List<DcExpenseTypeSettingsVO> dtos = Lists.newArrayList();
        for (PaymentDataVo vo : vos) {
            DcExpenseTypeSettingsVO dto = new DcExpenseTypeSettingsVO();
            dto.setType(PD);
            dto.setActivityMechanismCode(vo.getActivityMechanismCode());
            dto.setChannelCode(vo.getChannelCode());
            dto.setPaymentData(vo.getPaymentData());
            dtos.add(dto);
        }
        return dtos;
    }

    /**
     * Same pattern as productDto, but each row gets type 2 and the payment method code.
     */
    public static List<DcExpenseTypeSettingsVO> methodDto(List<PaymentMethodVo> vos){
        if (CollUtil.isEmpty(vos)) {
            return new ArrayList<>();
        }
        List<DcExpenseTypeSettingsVO> dtos = Lists.newArrayList();
        for (PaymentMethodVo vo : vos) {
            DcExpenseTypeSettingsVO dto = new DcExpenseTypeSettingsVO();
            dto.setType(PM);
            dto.setActivityMechanismCode(vo.getActivityMechanismCode());
            dto.setChannelCode(vo.getChannelCode());
            dto.setPaymentMethod(vo.getPaymentMethod());
            dtos.add(dto);
        }
        return dtos;
    }

    /**
     * 返回费用编码_类型
     */
    public String getExpenseCodeType(){
        // String concatenation turns nulls into text: code "E01" with type 2 gives "E01_2", and a
        // null code with type 2 gives "null_2".
        return this.expenseCode+"_"+type;
    }
}
