/*
 * Carries one activity's promotion agreement as a flat header of activity, date, sold-to, store
 * and ship-to fields plus a list of per-product rows, described for OpenAPI through Schema titles.
 * Lombok supplies all accessors and both constructors.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Data generates getters, setters, equals, hashCode and toString over every field; the all-args
 * constructor takes fields in declaration order, so reordering or inserting fields changes its
 * parameter order for every caller.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ActivityAgreementDataDTO {

    @Schema(title = "活动编码")
    private String activityCode;

    @Schema(title = "促销协议编码")
    private String promotionAgreementCode;

    @Schema(title = "活动开始日期")
    private LocalDate activityStartDate;

    @Schema(title = "活动结束日期")
    private LocalDate activityEndDate;

    @Schema(title = "经销商编码")
    private String soldToCode;

    @Schema(title = "经销商名称")
    private String soldToName;

    @Schema(title = "店铺编码")
    private String storeCode;

    @Schema(title = "店铺名称")
    private String storeName;

    @Schema(title = "店铺地址")
    private String storeAddress;

    @Schema(title = "店铺联系人")
    private String storeContacts;

    @Schema(title = "备注")
    private String remark;

    @Schema(title = "活动形式")
    private String activityFormat;

    @Schema(title = "送达方")
    private String shipToCode;

    @Schema(title = "送达方")
    private String shipToName;

    /**
     * Each entry is a MaterialTableDataDTO row; the field stays null when the no-args constructor
     * is used and nothing sets it.
     */
    @Schema(title = "参与产品列表")
    private List<MaterialTableDataDTO> materialTableDataDTOList;

    /**
     * Static nested, so rows can be built without a parent instance; each row carries its own
     * activityCode.
     */
    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class MaterialTableDataDTO {

        @Schema(title = "活动编码")
        private String activityCode;

        @Schema(title = "费用类型名称")
        private String expenseTypeName;

        @Schema(title = "活动机制名称")
        private String activityMechanismName;

        @Schema(title = "产品编码")
        private String materialCode;

        @Schema(title = "产品名称")
        private String materialName;

        @Schema(title = "包装规格")
        private String packingSize;

        @Schema(title = "折扣率")
        private BigDecimal discountRate;

        @Schema(title = "含税金额")
        private BigDecimal amountWithTax;

        @Schema(title = "不含税金额")
        private BigDecimal amountWithoutTax;

        @Schema(title = "税率")
        private String taxRate;

        @Schema(title = "税费")
        private BigDecimal taxAmount;
    }

}
