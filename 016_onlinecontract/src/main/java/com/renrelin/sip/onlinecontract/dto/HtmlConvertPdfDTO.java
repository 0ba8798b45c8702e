/*
 * Carries a request to turn contract HTML or saved template data into a PDF, and is sent as the
 * body of the client's PDF endpoints.
 */
package com.renrelin.sip.onlinecontract.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @desc html转pdf
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class HtmlConvertPdfDTO {

    @Schema(title = "合同基础信息-版本-code")
    private String electronicVersionCode;

    @Schema(title = "业务code")
    private String businessKey;

    @Schema(title = "html内容_展示")
    private String htmlShowCode;

    @Schema(title = "保存的数据(json)")
    private String saveData;

    @Schema(title = "是否携带附件")
    private Boolean haveAffix;

    @Schema(title = "direct 业务直接导出/edit 二次编辑导出")
    private String type;

    @Schema(title = "文件名称")
    private String businessFileName;

    @Schema(title = "pdf方向")
    private String pdfOrientation;

    /**
     * Convenience constructor for direct business export: it sets type to direct and haveAffix to
     * false, and leaves htmlShowCode and pdfOrientation null. It takes four Strings, unlike the
     * Lombok all-args constructor, whose eight arguments follow the field declaration order.
     */
    public HtmlConvertPdfDTO(String electronicVersionCode, String businessKey, String saveData, String businessFileName) {
        this.electronicVersionCode = electronicVersionCode;
        this.businessKey = businessKey;
        this.saveData = saveData;
        this.businessFileName = businessFileName;
        this.type = "direct";
        this.haveAffix = false;
    }
}
