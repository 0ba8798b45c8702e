/*
 * Holds one expense-term row of a fixed-amount contract for the API layer: the row and parent ids,
 * the term's date span, coded values paired with display names, the product range, the applied
 * amount and the monthly split rows. Lombok generates accessors, equals/hashCode and toString over
 * every field, including the nested lists.
 */
package com.renrelin.sip.contract.vo.vo;

import com.renrelin.sip.contract.dto.ContractTermRangeDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * @Description 固定金额合同费用信息VO实体
 **/
@Getter
@Setter
@lombok.EqualsAndHashCode
@lombok.ToString
@Schema(title = "固定金额合同费用信息")
public class ContractLumpsumTermsVo {

    /**
     * The only field without a Schema title, so API docs show it untitled.
     */
    private Long id;
    /**
     * 主表id
     */
    @Schema(title = "主表id")
    private Long lumpsumId;
    /**
     * 明细行号
     */
    @Schema(title = "明细行号")
    private String lumpsumTermsCode;
    /**
     * 合同或返利条款编码
     */
    @Schema(title = "合同或返利条款编码")
    private String termsCode;
    /**
     * 条款开始时间
     */
    @Schema(title = "条款开始时间")
    private LocalDate termsStartDate;
    /**
     * 条款结束时间
     */
    @Schema(title = "条款开始时间")
    private LocalDate termsEndDate;

    /**
     * Each of these pairs holds a code followed by its display name.
     */
    @Schema(title = "合同编码")
    private String businessCode;
    @Schema(title = "返利名称")
    private String businessName;

    @Schema(title = "售达方")
    private String soldToCode;
    @Schema(title = "售达方")
    private String soldToName;
    @Schema(title = "返利类型--费用科目")
    private String expenseTypeCode;
    @Schema(title = "返利类型--费用科目")
    private String expenseTypeName;
    /**
     * The code is kept here and its readable name in calcTypeName, so both travel together to the
     * client.
     */
    @Schema(title = "计算方式，类型")
    private String calcType;

    //计算方式名称
    @Schema(title = "计算方式，类型")
    private String calcTypeName;

    /**
     * 计算基数
     */
    @Schema(title = "计算基数字典值")
    private String directCalcSalesBasis;
    //计算基数名称
    @Schema(title = "计算基数字典值")
    private String directCalcSalesBasisName;
    /**
     * 扣款频率
     */
    @Schema(title = "扣款频率：月返/季返/年返/不固定  字典值：contract_deduction_frequency")
    private String deductionFrequency;
    //扣款频率名称
    @Schema(title = "扣款频率：月返/季返/年返/不固定  字典值：contract_deduction_frequency")
    private String deductionFrequencyName;
    /**
     * 支付方式
     */
    @Schema(title = "支付方式")
    private List<String> paymentMethod;
    //支付方式名称
    @Schema(title = "支付方式")
    private List<String> paymentMethodName;
    /**
     * 产品范围
     */
    @Schema(title = "产品范围")
    private List<ContractTermRangeDTO> materialRange;
    /**
     * Holds a single String, while materialRange above holds a list of range DTOs.
     */
    @Schema(title = "产品范围")
    private String materialRangeName;
    /**
     * 申请金额
     */
    @Schema(title = "申请金额")
    private BigDecimal applyAmount;
    /**
     * 备注
     */
    @Schema(title = "备注")
    private String remark;
    /**
     * Generated equals compares this list too, so a null list and an empty list make two otherwise
     * identical objects unequal.
     */
    @Schema(title = "固定金额活动费用信息-月份拆分金额表")
    private List<ContractLumpsumTermsExtendVo> lumpsumTermsExtendList;
}
