/*
 * Entity for the contract_lumpsum_terms_extend table, holding one amount per year-month for a
 * lump-sum term row identified by lumpsumId and lumpsumTermsId.
 */
package com.renrelin.sip.contract.domain.contract.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.contract.dto.ContractLumpsumTermsExtendDto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
@TableName("contract_lumpsum_terms_extend")
public class ContractLumpsumTermsExtend extends BaseEntity {

    private Long lumpsumId;

    private Long lumpsumTermsId;

    /**
     * Backquotes make the database read year_month as an identifier rather than a SQL keyword.
     */
    @TableField("`year_month`")
    @Schema(title = "年月")
    private String yearMonth;


    @Schema(title = "金额")
    private BigDecimal amount;

    /**
     * Only amount and yearMonth are taken from the DTO; lumpsumId and lumpsumTermsId stay null
     * here.
     */
    public ContractLumpsumTermsExtend(ContractLumpsumTermsExtendDto lumpsumTermsExtend) {
        this.setAmount(lumpsumTermsExtend.getAmount());
        this.setYearMonth(lumpsumTermsExtend.getYearMonth());
    }
}
