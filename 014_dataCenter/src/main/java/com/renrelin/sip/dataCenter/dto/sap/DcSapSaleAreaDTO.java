/*
 * Carries one sales-area record as a Lombok bean, and through BaseQueryDTO also serves as a query
 * object; equals and hashCode also compare the inherited fields because of callSuper.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @Description DcSapSaleAreaDTO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "SAP销售区域DTO")
public class DcSapSaleAreaDTO extends BaseQueryDTO implements Serializable {

    /**
     * Boxed Long, so a query that sets no key leaves it null rather than 0.
     */
    @Schema(title = "主键id")
    private Long id;

    /**
     * 编码
     */
    @Schema(title = "销售区三层编码")
    private String saleAreaFullCode;

    /**
     * 名称
     */
    @Schema(title = "销售区三层名称")
    private String saleAreaFullName;

    /**
     * Each level has its own code and name pair, separate from the combined three-level code and
     * name above.
     */
    @Schema(title = "销售组织编码")
    private String saleOrgCode;

    @Schema(title = "销售组织名称")
    private String saleOrgName;

    @Schema(title = "销售区域编码")
    private String saleAreaCode;

    @Schema(title = "销售区域名称")
    private String saleAreaName;

    @Schema(title = "大区编码")
    private String bigAreaCode;

    @Schema(title = "大区名称")
    private String bigAreaName;

    @Schema(title = "区域编码")
    private String areaCode;

    @Schema(title = "区域名称")
    private String areaName;

}
