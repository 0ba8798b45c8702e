/*
 * Carries the fields used to select contract or rebate terms, with Lombok @Data generating
 * getters, setters, equals, hashCode and toString. The static factory builds an instance from a
 * ContractClosureInfoDto by copying their shared fields.
 */
package com.renrelin.sip.closure.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
public class ContractSelectInfoDto {

    @Schema(title = "合同code ")
    private String kacCode;

    @Schema(title = "条款明细id")
    private Long contractTermId;

    @Schema(title = "客户编码")
    private String soldToCode;

    @Schema(title = "费用类型")
    private String expenseTypeCode;

    @Schema(title = "费用月")
    private Integer expenseMonth;

    @Schema(title = "计提归属年月")
    private Integer financialMonth;

    @Schema(title = "合同/返利 条款code")
    private String termsCode;

    @Schema(title = "计提类型")
    private String dataType;

    /**
     * Has no schema title, and the factory never sets it.
     */
    private Integer actualYearMonth;

    /**
     * Copies seven fields from the source. contractTermId, expenseMonth, dataType and
     * actualYearMonth stay null for the caller to fill. A null argument throws
     * NullPointerException at the first getter.
     */
    public static ContractSelectInfoDto toContractSelectInfoDto(ContractClosureInfoDto contractClosureInfoDto) {
        ContractSelectInfoDto contractSelectInfoDto = new ContractSelectInfoDto();
        contractSelectInfoDto.setTermsCode(contractClosureInfoDto.getTermsCode());
        contractSelectInfoDto.setKacCode(contractClosureInfoDto.getKacCode());
        contractSelectInfoDto.setSoldToCode(contractClosureInfoDto.getSoldToCode());
        contractSelectInfoDto.setExpenseTypeCode(contractClosureInfoDto.getExpenseTypeCode());
        contractSelectInfoDto.setFinancialMonth(contractClosureInfoDto.getFinancialMonth());
        contractSelectInfoDto.setKacType(contractClosureInfoDto.getKacType());
        contractSelectInfoDto.setBusinessZoneBitmap(contractClosureInfoDto.getBusinessZoneBitmap());
        return contractSelectInfoDto;
    }

    /**
     * The factory above can call this field's setter because Lombok generates accessors for every
     * field, wherever it is declared.
     */
    @Schema(title = "合同/返利")
    private String kacType;

    @Schema(title = "业务单元bitmap")
    private Long businessZoneBitmap;

}
