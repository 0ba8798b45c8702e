/*
 * Row of contract_category that ties a contract, through contractId, to a material series or a
 * single SKU, with their codes and names.
 */
package com.renrelin.sip.contract.domain.contract.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 合同物料类目（物料维度存sku，物料系列维度存系列）
 */
@TableName("contract_category")
@Data
@EqualsAndHashCode(callSuper = true)
public class ContractCategory extends BaseEntity {

    /**
     * This is the contract info id, the same id that
     * ContractService.selectContractCategoryByContractInfoId takes.
     */
    @Schema(title = "合同id")
    private Long contractId;

    @Schema(title = "物料系列编码")
    private String seriesCode;

    @Schema(title = "物料系列名称")
    private String seriesName;

    @Schema(title = "物料编码")
    private String skuCode;

    @Schema(title = "物料名称")
    private String skuName;
}
