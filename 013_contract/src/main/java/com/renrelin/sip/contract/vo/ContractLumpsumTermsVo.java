/*
 * Lombok's @Data generates getters, setters, equals, hashCode and toString for a view object that
 * carries one fixed-amount contract fee term. Swagger schema titles describe each field for API
 * docs. Most values come as a code plus a display-name pair, and per-month split amounts sit in a
 * nested list.
 */
package com.renrelin.sip.contract.vo;

import com.renrelin.sip.contract.dto.ContractTermRangeDTO;
import com.renrelin.sip.contract.vo.vo.ContractLumpsumTermsExtendVo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;

@Schema(title = "固定金额合同费用信息")
@Data
public class ContractLumpsumTermsVo {
    /**
     * id has no schema title, so the generated docs show it without one.
     */
    private Long id;
    /**
     * Holds the id of the parent lump-sum record that this term belongs to.
     */
    @Schema(title = "主表id")
    private Long lumpsumId;
    @Schema(title = "明细行号")
    private String lumpsumTermsCode;
    @Schema(title = "合同或返利条款编码")
    private String termsCode;
    @Schema(title = "条款开始时间")
    private LocalDate termsStartDate;
    @Schema(title = "条款开始时间")
    private LocalDate termsEndDate;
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
    @Schema(title = "计算方式，类型")
    private String calcType;
    @Schema(title = "计算方式，类型")
    private String calcTypeName;
    @Schema(title = "计算基数字典值")
    private String  directCalcSalesBasis;
    @Schema(title = "计算基数字典值")
    private String  directCalcSalesBasisName;
    /**
     * Holds a code from the contract_deduction_frequency dictionary, and deductionFrequencyName
     * holds its display text.
     */
    @Schema(title = "扣款频率：月返/季返/年返/不固定  字典值：contract_deduction_frequency")
    private String deductionFrequency;
    @Schema(title = "扣款频率：月返/季返/年返/不固定  字典值：contract_deduction_frequency")
    private String deductionFrequencyName;
    /**
     * The code list and the name list are separate, and nothing in this class ties their sizes or
     * order together.
     */
    @Schema(title = "支付方式")
    private List<String> paymentMethod;
    @Schema(title = "支付方式")
    private List<String> paymentMethodName;
    /**
     * Holds structured range entries, while materialRangeName is a single string.
     */
    @Schema(title = "产品范围")
    private List<ContractTermRangeDTO> materialRange;
    @Schema(title = "产品范围")
    private String materialRangeName;
    /**
     * BigDecimal keeps money values free of binary floating-point rounding.
     */
    @Schema(title = "申请金额")
    private BigDecimal applyAmount;
    @Schema(title = "备注")
    private String remark;
    @Schema(title = "固定金额活动费用信息-月份拆分金额表")
    private List<ContractLumpsumTermsExtendVo> lumpsumTermsExtendList;
}
