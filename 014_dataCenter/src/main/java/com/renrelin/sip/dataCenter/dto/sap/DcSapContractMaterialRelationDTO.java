/*
 * Describes one link between a contract policy and a material (SKU) for a year-month. It extends
 * BaseQueryDTO, so Lombok's equality check includes the parent's fields.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Schema(title = "合同政策-物料关系DTO")
@Data
@EqualsAndHashCode(callSuper = true)
public class DcSapContractMaterialRelationDTO extends BaseQueryDTO implements Serializable{

    @Schema(title = "主键")
    private Long id;

    /**
     * yrmn keeps the year-month as a string, and nothing here fixes its format.
     */
    @Schema(title = "年月")
    private String yrmn;

    /**
     * etypeCode is the policy code and etype is its name.
     */
    @Schema(title = "合同政策编码")
    private String etypeCode;

    @Schema(title = "合同政策名称")
    private String etype;

    @Schema(title = "物料（SKU）编码")
    private String productCode;

    @Schema(title = "物料（SKU）名称")
    private String productName;

}
