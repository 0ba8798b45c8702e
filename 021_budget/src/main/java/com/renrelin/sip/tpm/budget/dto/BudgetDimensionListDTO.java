/*
 * Holds one budget dimension tree node with code, name, level, parent code and children. It also
 * serves as a selector option, with the name as label and the code as value. Equality includes the
 * parent's zone fields.
 */
package com.renrelin.sip.tpm.budget.dto;

import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.renrelin.sip.model.SelectorVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 预算维度数据(树节点)：编码、名称、层级、父编码
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Schema(title = "预算维度数据")
public class BudgetDimensionListDTO extends BaseBusinessZonePojo implements SelectorVO {

    @Schema(title = "编码")
    private String code;

    @Schema(title = "名称")
    private String name;

    @Schema(title = "层级")
    private Integer level;

    @Schema(title = "父级编码")
    private String parentCode;

    @Schema(title = "子级")
    private List<BudgetDimensionListDTO> child;

    /**
     * child is left null here, so a leaf and an unfilled node look the same.
     */
    public BudgetDimensionListDTO(String code, String name, Integer level, String parentCode) {
        this.code = code;
        this.name = name;
        this.level = level;
        this.parentCode = parentCode;
    }

    /**
     * Same as the four-argument form, plus the zone bitmap, which is set through the inherited
     * setter because the field lives in the parent class.
     */
    public BudgetDimensionListDTO(String code, String name, Integer level, String parentCode, Long businessZoneBitmap) {
        this(code, name, level, parentCode);
        this.setBusinessZoneBitmap(businessZoneBitmap);
    }

    /**
     * 下拉显示名称
     */
    @Override
    public String getLabel() {
        return name;
    }

    /**
     * 下拉值为编码
     */
    @Override
    public String getValue() {
        return code;
    }
}
