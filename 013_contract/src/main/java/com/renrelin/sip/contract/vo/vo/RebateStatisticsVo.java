/*
 * Holds one row of the dealer rebate statistics list, with Lombok generating the plain accessors.
 * The hand-written getters replace some of those accessors: they derive the Y/N flags and their
 * 是/否 labels from counts and from groupCode, so callers only need to fill in the raw values. When
 * the source value is null, each derived getter returns the stored field instead. Because
 * sellInCount and termsCount start at 0L, their flags read N/否 until a positive count is set.
 */
package com.renrelin.sip.contract.vo.vo;

import com.renrelin.sip.contract.enums.IsOrNotEnum;
import com.renrelin.sip.enums.BaseStatus;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;

import lombok.Data;

/**
 * 经销商返利统计列表查询VO
 *
 */
@Data
@Schema(title = "经销商返利统计列表查询VO")
public class RebateStatisticsVo {

    @Schema(title = "售达方code/客户code")
    private String soldToCode;

    @Schema(title = "售达方名称/客户名称")
    private String soldToName;

    /**
     * 统计年份
     */
    @Schema(title = "年")
    private Integer year;

    /**
     * 合同是否签约
     */
    @Schema(title = "合同是否签约")
    private String contractStatus;

    /**
     * 合同是否签约
     */
    @Schema(title = "合同是否签约")
    private String contractStatusName;

    /**
     * 合同中是否有返利条款 Y/N
     */
    @Schema(title = "合同中是否有返利条款 Y/N")
    private String contractHasTerms;

    /**
     * 合同中是否有返利条款 Y/N
     */
    @Schema(title = "合同中是否有返利条款 Y/N")
    private String contractHasTermsName;

    /**
     * 客户状态
     */
    @Schema(title = "客户状态")
    private String customerStatus;

    /**
     * 客户状态
     */
    @Schema(title = "客户状态")
    private String customerStatusName;

    /**
     * sell in 出现次数
     */
    private Long sellInCount = 0L;

    /**
     * Returned only when sellInCount is null; otherwise the getter computes the flag from the
     * count.
     */
    @Schema(title = "是否有sell in: Y/N")
    private String hasSellIn;

    @Schema(title = "是否有sell in: Y/N")
    private String hasSellInName;

    @Schema(title = "返利规则出现次数")
    private Long termsCount = 0L;

    @Schema(title = "TPM 是否维护返利规则: Y/N")
    private String hasTerms;

    @Schema(title = "TPM 是否维护返利规则: Y/N")
    private String hasTermsName;

    /**
     * Drives mainCustomer and mainCustomerName: a non-empty code gives Y/是, an empty string gives
     * N/否, and null falls back to the stored fields.
     */
    private String groupCode;

    @Schema(title = "是否主关联客户: Y/N")
    private String mainCustomer;

    @Schema(title = "是否主关联客户: Y/N")
    private String mainCustomerName;

    @Schema(title = "关联客户sold to code")
    private String relatedSoldToCode;

    @Schema(title = "关联客户sold to name")
    private String relatedSoldToName;

    @Schema(title = "有效期起")
    private LocalDate effectiveStartDate;

    @Schema(title = "有效期止")
    private LocalDate effectiveEndDate;

    /**
     * Has no default, so the stored relatedHasTerms and relatedHasTermsName values are returned
     * until this count is set.
     */
    @Schema(title = "关联客户, 维护返利规则出现次数")
    private Long relatedTermsCount;

    @Schema(title = "关联客户 是否维护返利规则: Y/N")
    private String relatedHasTerms;

    @Schema(title = "关联客户 是否维护返利规则: Y/N")
    private String relatedHasTermsName;

    /**
     * 合同是否签约
     */
    public String getContractStatusName() {
        // Any non-null status other than "Y" (case-insensitive) reads as unsigned, for example "y"
        // gives 已签约 while "N" or "1" gives 未签约. Only a null status reaches the enum lookup.
        if (null != contractStatus) {
            if ("Y".equalsIgnoreCase(contractStatus)) {
                return "已签约";
            }
            return "未签约";
        }
        return IsOrNotEnum.getMessageByCode(contractStatus);
    }

    public String getContractHasTermsName() {
        return IsOrNotEnum.getMessageByCode(contractHasTerms);
    }

    public String getCustomerStatusName() {
        // Maps the stored status code through BaseStatus and returns the matched entry's name.
        return BaseStatus.queryByCode(customerStatus).getName();
    }

    public String getHasSellInName() {
        if (null != sellInCount) {
            // A count of 3 gives 是; a count of 0 or below gives 否.
            if (sellInCount > 0) {
                return "是";
            }
            return "否";
        }
        return hasSellInName;
    }

    public String getHasSellIn() {
        if (null != sellInCount) {
            // Uses the same count rule as the label getter, so hasSellIn and hasSellInName always
            // agree while sellInCount is non-null.
            if (sellInCount > 0) {
                return "Y";
            }
            return "N";
        }
        return hasSellIn;
    }

    public String getHasTermsName() {
        if (null != termsCount) {
            if (termsCount > 0) {
                return "是";
            }
            return "否";
        }
        return hasTermsName;
    }

    public String getHasTerms() {
        // Applies the same rule to termsCount, for example 0 gives N and 2 gives Y.
        if (null != termsCount) {
            if (termsCount > 0) {
                return "Y";
            }
            return "N";
        }
        return hasTerms;
    }

    public String getMainCustomer() {
        if (null != groupCode) {
            // Only presence matters, so any non-empty group code, even a single space, marks the
            // row as a main customer.
            if (!groupCode.isEmpty()) {
                return "Y";
            }
            return "N";
        }

        return mainCustomer;
    }

    public String getMainCustomerName() {
        if (null != groupCode) {
            if (!groupCode.isEmpty()) {
                return "是";
            }
            return "否";
        }

        return mainCustomerName;
    }

    public String getRelatedHasTerms() {
        // Counts only rebate rules of the related customer, which are kept separate from
        // termsCount.
        if (null != relatedTermsCount) {
            if (relatedTermsCount > 0) {
                return "Y";
            }
            return "N";
        }
        return relatedHasTerms;
    }

    public String getRelatedHasTermsName() {
        if (null != relatedTermsCount) {
            if (relatedTermsCount > 0) {
                return "是";
            } else {
                return "否";
            }
        }
        return relatedHasTermsName;
    }
}
