/*
 * Builds the input for contract closure amount calculation from a closure application.
 * toContractClosureCalc copies the contract code and maps each closure info line to one
 * ContractClosureAmountDto, keeping the lines' order.
 */
package com.renrelin.sip.closure.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * 合同结案金额计算参数
 */
@Data
@Schema(title = "合同结案金额计算参数")
public class ContractClosureCalcDto {

    @Schema(title = "合同编码")
    private String kacCode;

    @Schema(title = "结案金额计算明细")
    private List<ContractClosureAmountDto> closureAmountList;

    /**
     * 由结案申请转为计算参数，明细id与结案保存时的分组键一致
     */
    public static ContractClosureCalcDto toContractClosureCalc(ContractClosureDto closureDto) {
        ContractClosureCalcDto calcDto = new ContractClosureCalcDto();
        calcDto.setKacCode(closureDto.getKacCode());
        // getClosureInfoList must not be null, because streaming a null list throws
        // NullPointerException. An empty list yields an empty calculation list.
        calcDto.setClosureAmountList(closureDto.getClosureInfoList().stream().map(info -> {
            ContractClosureAmountDto amountDto = new ContractClosureAmountDto();
            // Joins termsCode, expenseMonth, expenseTypeCode, soldToCode and the business-zone
            // bitmap with no separator, so T01, 202403, E01, S01 and 6 give T01202403E01S016.
            amountDto.setId(info.getTermsCode() + info.getExpenseMonth() + info.getExpenseTypeCode() + info.getSoldToCode() + info.getBusinessZoneBitmap());
            // Each row repeats the parent's kacCode, which is also kept on the DTO itself.
            amountDto.setKacCode(closureDto.getKacCode());
            amountDto.setTermsCode(info.getTermsCode());
            amountDto.setSoldToCode(info.getSoldToCode());
            amountDto.setExpenseTypeCode(info.getExpenseTypeCode());
            amountDto.setExpenseMonth(info.getExpenseMonth());
            amountDto.setFinancialMonth(info.getFinancialMonth());
            amountDto.setSalesAmount(info.getSalesAmount());
            amountDto.setTaxRate(info.getTaxRate());
            // Copies the rate as is, null included, and getCalcReachingRate later treats null as
            // 100%.
            amountDto.setReachingRate(info.getReachingRate());
            amountDto.setCalculationCondition(info.getCalculationCondition());
            amountDto.setSystemCalculateAmount(info.getSystemCalculateAmount());
            amountDto.setClosureWithTaxAmount(info.getClosureWithTaxAmount());
            // The bitmap is used in the id and is also set on the field inherited from
            // BaseBusinessZonePojo.
            amountDto.setBusinessZoneBitmap(info.getBusinessZoneBitmap());
            return amountDto;
        }).collect(Collectors.toList()));
        return calcDto;
    }
}
