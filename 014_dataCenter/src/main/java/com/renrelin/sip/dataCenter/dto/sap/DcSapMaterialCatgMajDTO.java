/*
 * Carries a category major class as id, code and name on top of BaseQueryDTO; Lombok supplies the
 * accessors, and its equals and hashCode also compare superclass fields.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "品类大类DTO")
public class DcSapMaterialCatgMajDTO extends BaseQueryDTO implements Serializable {

    @Schema(title = "主键")
    private Long id;

    @Schema(title = "品类大类编码")
    private String catgMajCode;

    @Schema(title = "品类大类名称")
    private String catgMajName;
}
