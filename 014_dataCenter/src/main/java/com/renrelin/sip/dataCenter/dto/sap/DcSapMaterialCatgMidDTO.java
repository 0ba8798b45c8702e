/*
 * Carries a category middle class as id, code and name on top of BaseQueryDTO; Lombok generates
 * the accessors, and equals and hashCode also compare the inherited fields.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "品类中类DTO")
public class DcSapMaterialCatgMidDTO extends BaseQueryDTO implements Serializable {

    @Schema(title = "主键")
    private Long id;

    @Schema(title = "品类中类编码")
    private String catgMidCode;

    @Schema(title = "品类中类名称")
    private String catgMidName;

}
