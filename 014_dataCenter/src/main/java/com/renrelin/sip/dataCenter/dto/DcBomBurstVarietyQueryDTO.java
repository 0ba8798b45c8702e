/*
 * Carries the filters for a paged hot-product variety query, adding single-value and list filters
 * to the fields inherited from BaseQueryDTO.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "爆品品种分页查询DTO")
public class DcBomBurstVarietyQueryDTO  extends BaseQueryDTO implements Serializable {

    @Schema(title = "爆品品种ID")
    private Long id;

    @Schema(title = "预算品牌")
    private String budgetBrandCode;

    /**
     * List filters sit beside their single-value counterparts rather than replacing them.
     */
    @Schema(title = "预算品牌列表")
    private List<String> budgetBrandCodes;

    @Schema(title = "品类编码")
    private String categoryName;

    @Schema(title = "产品大类编码")
    private String materialGroup;

    @Schema(title = "品类编码列表（多选）")
    private List<String> categoryNames;

    @Schema(title = "产品大类编码列表（多选）")
    private List<String> materialGroups;

    /**
     * Despite its singular name, this field holds a list of specification codes.
     */
    @Schema(title = "规格编码列表")
    private List<String> specificationCode;

    @Schema(title = "备注")
    private String remark;

    @Schema(title = "状态")
    private String status;

    /**
     * One String carries either a product code or a name, going by its schema title.
     */
    @Schema(title = "爆品产品编码或者名称")
    private String materialCode;
}
