/*
 * Organization node for selector lists and trees; as a SelectorVO its label is the organization
 * name and its value the organization code. Sub-nodes nest in child, while parentCode, level and
 * the code chain place a node in the hierarchy.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.model.BaseVO;
import com.renrelin.sip.model.SelectorVO;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 组织VO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "组织VO")
public class HierarchyVO extends BaseVO implements SelectorVO {

    @Schema(title = "组织代码")
    private String hierarchyCode;

    @Schema(title = "组织名称")
    private String hierarchyName;

    @Schema(title = "组织链")
    private String hierarchyCodeChain;

    @Schema(title = "上级节点代码")
    private String parentCode;

    @Schema(title = "层级")
    private Integer level;

    @Schema(title = "子级")
    private List<HierarchyVO> child;

    @Override
    public String getLabel() {
        return hierarchyName;
    }

    /**
     * Null when hierarchyCode is unset, so a selector then gets an option with no value.
     */
    @Override
    public String getValue() {
        return hierarchyCode;
    }
}
