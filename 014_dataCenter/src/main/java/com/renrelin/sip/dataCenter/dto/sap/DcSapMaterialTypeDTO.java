/*
 * Holds one material type as an id, a code and a name, with Swagger titles for the API docs.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Because of callSuper = true, Lombok's equals and hashCode also include BaseQueryDTO's fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "物料分类DTO")
public class DcSapMaterialTypeDTO extends BaseQueryDTO implements Serializable {
    //主键id
    @Schema(title = "主键id")
    private Long id;
    
    //物料类型编码
    @Schema(title = "物料类型编码")
    private String materialTypeCode;
    
    //物料类型名称
    @Schema(title = "物料类型名称")
    private String materialTypeName;

}
