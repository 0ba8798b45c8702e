/*
 * Carries one work handover request: who hands over to whom, in which module, with a remark, and
 * either chosen document codes or a flag meaning all documents.
 */
package com.renrelin.sip.sys.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
@Schema(title = "工作交接保存实体")
public class WorkHandoverDTO {

    @Schema(title = "原负责人id")
    private Long handoverId;

    @Schema(title = "原负责人姓名")
    private String handoverName;

    @Schema(title = "新负责人id")
    private Long receiveId;

    @Schema(title = "新负责人姓名")
    private String receiveName;

    @Schema(title = "备注")
    private String remark;

    @Schema(title = "模块")
    private String module;

    @Schema(title = "单据集合")
    private List<String> businessCodes;

    /**
     * Boxed Boolean, so besides true and false it may also be null when the client omits it.
     */
    @Schema(title = "是否全选单据")
    private Boolean isAll;


}
