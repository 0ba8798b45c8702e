/*
 * Carries a material's finance-view data: the material code, a factory and a profit center each
 * given as code and name, and the price unit, on top of BaseQueryDTO. Lombok generates the
 * accessors, and equals and hashCode include superclass fields.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "物料-财务视图DTO")
public class DcSapMaterialFinanceViewDTO extends BaseQueryDTO implements Serializable {

    @Schema(title = "主键")
    private Long id;

    @Schema(title = "物料编码")
    private String materialCode;

    @Schema(title = "工厂编码")
    private String factoryCode;

    @Schema(title = "工厂名称")
    private String factoryName;

    @Schema(title = "价格单位")
    private String priceUnit;

    @Schema(title = "利润中心编码")
    private String profitCenterCode;

    @Schema(title = "利润中心名称")
    private String profitCenterName;
}
