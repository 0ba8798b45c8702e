/*
 * Describes one organisation node by code, name, parent node code and status, plus the fields
 * inherited from BaseBusinessZonePojo.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "组织结构DTO")
public class HierarchyDTO extends BaseBusinessZonePojo{

    private Long id;

    @Schema(title = "组织代码")
    private String hierarchyCode;

    @Schema(title = "组织名称")
    private String hierarchyName;

    /**
     * Links this node to its parent by code, not by id.
     */
    @Schema(title = "上级节点代码")
    private String parentCode;

    @Schema(title = "状态")
    private BaseStatus status;
}
