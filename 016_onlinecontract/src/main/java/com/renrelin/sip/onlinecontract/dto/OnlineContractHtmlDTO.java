/*
 * Holds one template version's HTML forms for saving, re-editing and PDF display, plus control
 * JSON, the list of used fields and PDF orientation.
 */
package com.renrelin.sip.onlinecontract.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import java.util.List;

import lombok.Data;

@Data
public class OnlineContractHtmlDTO {

    @Schema(title = "模板版本code")
    @NotBlank(message = "模板版本code不能为空")
    private String electronicVersionCode;

    /**
     * Only the version code is validated; every field from here down may be null, including the
     * useField list.
     */
    @Schema(title = "模板html富文本保存")
    private String htmlSaveCode;

    @Schema(title = "模板html二次编辑")
    private String htmlEditCode;

    @Schema(title = "模板htmlPDF展示")
    private String htmlShowCode;

    @Schema(title = "模板控件")
    private String controlJson;

    @Schema(title = "使用的字段")
    private List<String> useField;

    @Schema(title = "pdf方向")
    private String pdfOrientation;

}
