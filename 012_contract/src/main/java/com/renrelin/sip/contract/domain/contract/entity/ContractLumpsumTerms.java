/*
 * Persistence entity for one line item of a lump-sum contract or rebate, stored in the
 * contract_lumpsum_terms table and tied to its parent record through lumpsumId. Two list fields
 * are held as JSON in single columns through custom type handlers, and the DTO constructor fills
 * every other matching field by reflection.
 */
package com.renrelin.sip.contract.domain.contract.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.contract.domain.contract.handler.ContractKASoldToListJsonTypeHandler;
import com.renrelin.sip.contract.domain.contract.handler.ContractTermRangeListJsonTypeHandler;
import com.renrelin.sip.contract.dto.ContractLumpsumTermsDto;
import com.renrelin.sip.contract.dto.ContractTermRangeDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.beans.BeanUtils;

/**
 * autoResultMap = true makes MyBatis-Plus build a result map that applies the field type handlers
 * on reads as well as writes, so the JSON columns come back as lists.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@TableName(value = "contract_lumpsum_terms", autoResultMap = true)
public class ContractLumpsumTerms extends BaseEntity {

    @Schema(title = "主表id")
    private Long lumpsumId;

    @Schema(title = "返利/合同code")
    private String businessCode;

    @Schema(title = "合同或返利条款编码")
    private String termsCode;

    @Schema(title = "明细行号")
    private String lumpsumTermsCode;

    @Schema(title = "售达方")
    private String soldToCode;

    @Schema(title = "返利类型--费用科目")
    private String expenseTypeCode;

    @Schema(title = "计算方式，类型")
    private String calcType;

    @Schema(title = "计算基数字典值")
    private String directCalcSalesBasis;

    @Schema(title = "扣款频率：月返/季返/年返/不固定  字典值：contract_deduction_frequency")
    private String deductionFrequency;

    /**
     * The whole list is written to and read from one payment_method column through the JSON type
     * handler, not spread over rows.
     */
    @Schema(title = "支付方式")
    @TableField(value = "payment_method", typeHandler = ContractKASoldToListJsonTypeHandler.class)
    private List<String> paymentMethod;

    @Schema(title = "产品范围组名")
    private String materialRangeName;

    /**
     * Each product range entry is a ContractTermRangeDTO, kept together as a JSON array in
     * material_range by its own type handler.
     */
    @Schema(title = "产品范围")
    @TableField(value = "material_range", typeHandler = ContractTermRangeListJsonTypeHandler.class)
    private List<ContractTermRangeDTO> materialRange;

    @Schema(title = "申请金额")
    private BigDecimal applyAmount;

    @Schema(title = "备注")
    private String remark;

    /**
     * BeanUtils.copyProperties copies each readable DTO property with a matching name and an
     * assignable type onto this entity; fields the DTO lacks or types differently stay null.
     */
    public ContractLumpsumTerms(ContractLumpsumTermsDto contractLumpsumTerm) {
        BeanUtils.copyProperties(contractLumpsumTerm,this);
    }
}
