/*
 * Holds one row of a dealer rebate statistics listing and turns raw counts and codes into Y/N
 * flags and Chinese display names. The hand-written getters replace the ones Lombok would generate
 * for those fields. Each derived flag and name reads a source field (a count or groupCode) first.
 * The stored flag or name is returned only when that source is null.
 */
package com.renrelin.sip.contract.vo;

import com.renrelin.sip.contract.enums.IsOrNotEnum;
import com.renrelin.sip.enums.BaseStatus;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;

import lombok.Data;

@Schema(title = "经销商返利统计列表查询VO")
@Data
public class RebateStatisticsVo {
    @Schema(title = "售达方code/客户code")
    private String soldToCode;
    @Schema(title = "售达方名称/客户名称")
    private String soldToName;
    @Schema(title = "年")
    private Integer year;
    @Schema(title = "合同是否签约")
    private String contractStatus;
    @Schema(title = "合同是否签约")
    private String contractStatusName;
    @Schema(title = "合同中是否有返利条款 Y/N")
    private String contractHasTerms;
    @Schema(title = "合同中是否有返利条款 Y/N")
    private String contractHasTermsName;
    @Schema(title = "客户状态")
    private String customerStatus;
    @Schema(title = "客户状态")
    private String customerStatusName;
    /**
     * Starts at 0, so the sell-in flag reads N/否 by default; only setting it to null lets the
     * stored hasSellIn values through.
     */
    private Long sellInCount = 0L;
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
     * Has no default, unlike termsCount, so relatedHasTerms and its name come from the stored
     * fields until a count is set.
     */
    @Schema(title = "关联客户, 维护返利规则出现次数")
    private Long relatedTermsCount;
    @Schema(title = "关联客户 是否维护返利规则: Y/N")
    private String relatedHasTerms;
    @Schema(title = "关联客户 是否维护返利规则: Y/N")
    private String relatedHasTermsName;

    /**
     * A non-null status is matched case-insensitively: "y" or "Y" gives 已签约, and any other value,
     * such as "N", gives 未签约. Only a null status is passed to IsOrNotEnum.
     */
    public String getContractStatusName() {
        if (contractStatus != null) {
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
        // A customer status that is not set, or not a BaseStatus code, gives no name.
        BaseStatus status = BaseStatus.queryByCode(customerStatus);
        return status == null ? null : status.getName();
    }

    public String getHasSellInName() {
        // Any positive count means sell-in exists: 3 gives 是 and 0 gives 否.
        if (sellInCount != null) {
           if (sellInCount > 0) {
               return "是";

           }
           return "否";
        }
        return hasSellInName;
    }

    /**
     * Kept consistent with getHasSellInName by applying the same null and positive-count checks.
     */
    public String getHasSellIn() {
        if (sellInCount != null) {
            if (sellInCount > 0) {
                return "Y";
            }
            return "N";
        }
        return hasSellIn;
    }

    public String getHasTermsName() {
        if (termsCount != null) {
            if (termsCount > 0) {
                return "是";
            }
            return "否";
        }
        return hasTermsName;
    }

    public String getHasTerms() {
        if (termsCount != null) {
            if (termsCount > 0) {
                return "Y";
            }
            return "N";
        }
        return hasTerms;
    }

    // 使用groupCode字段
    public String getMainCustomer() {
        // Tests emptiness, not blankness: "" gives N, while any non-empty value, even a single
        // space, gives Y.
        if (groupCode != null) {
            if (!groupCode.isEmpty()) {
                return "Y";
            }
            return "N";
        }
        return mainCustomer;
    }

    /**
     * Mirrors getMainCustomer, so the flag and its name always agree while groupCode is set.
     */
    public String getMainCustomerName() {
        if (groupCode != null) {
            if (!groupCode.isEmpty()) {
                return "是";
            }
            return "否";
        }
        return mainCustomerName;
    }

    /**
     * A negative count is not positive, so it reads N just as zero does.
     */
    public String getRelatedHasTerms() {
        if (relatedTermsCount != null) {
            if (relatedTermsCount > 0) {
                return "Y";
            }
            return "N";
        }
        return relatedHasTerms;
    }

    public String getRelatedHasTermsName() {
        if (relatedTermsCount != null) {
            if (relatedTermsCount > 0) {
                return "是";
            }
            return "否";
        }
        return relatedHasTermsName;
    }
}
