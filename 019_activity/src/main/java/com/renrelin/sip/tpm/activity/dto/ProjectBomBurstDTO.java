/*
 * Submits a project's burst-volume budget link: a budget brand and category, several specification
 * and SKU codes, a box count with its support fee, and the project id it belongs to.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * No field carries a constraint, so any of them may be null and the lists may be empty; the box
 * count is kept as a String and is not parsed here.
 */
@Data
@Schema(title = "方案爆量关联提交DTO")
public class ProjectBomBurstDTO {
        /**
         * 预算品牌
         */
        @Schema(title = "预算品牌")
        private String budgetBrandCode;

        /**
         * 品类
         */
        @Schema(title = "品类")
        private String categoryName;

        /**
         * 多选规格编码
         */
        @Schema(title = "多选规格编码")
        private List<String> specificationCodes;

        /**
         * 预算盒数
         */
        @Schema(title = "预算盒数")
        private String budgetNumber;

        /**
         * 预算盒数支持费用（元）
         */
        @Schema(title = "预算盒数支持费用（元）")
        private BigDecimal budgetSupportFee;

        /**
         * 对应多个sku
         */
        @Schema(title = "对应多个sku")
        private List<String> skuCodes;

        /**
         * 专项id
         */
        @Schema(title = "专项id")
        private Long projectId;
}
