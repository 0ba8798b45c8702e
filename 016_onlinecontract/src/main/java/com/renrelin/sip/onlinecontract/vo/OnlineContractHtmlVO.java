/*
 * Lombok data holder for a template's id, version code, saved, re-editable and PDF-display HTML,
 * and control JSON, each described by an OpenAPI schema title.
 */
package com.renrelin.sip.onlinecontract.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
public class OnlineContractHtmlVO {
    private Long id;
    @Schema(title = "模板版本code")
    private String electronicVersionCode;
    @Schema(title = "模板html富文本保存")
    private String htmlSaveCode;
    @Schema(title = "模板html二次编辑")
    private String htmlEditCode;
    @Schema(title = "模板htmlPDF展示")
    private String htmlShowCode;
    @Schema(title = "模板控件")
    private String controlJson;
}
