/*
 * Product code with its local name, as listed in a plan or activity product range.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 方案/活动产品范围中的产品；由产品主数据按同名属性复制
 */
@Data
@Schema(title = "产品VO")
public class ProjectMaterialVO {
    @Schema(title = "产品代码")
    private String materialCode;

    @Schema(title = "产品名称")
    private String materialLocalName;
}
