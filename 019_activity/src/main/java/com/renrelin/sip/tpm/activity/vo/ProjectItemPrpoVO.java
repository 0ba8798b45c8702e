/*
 * View object for an external-purchase special-plan item; it keeps every inherited DTO field and
 * adds one agreement flag that Excel import and export skip.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.renrelin.sip.tpm.activity.dto.ProjectItemPrpoDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(description="特殊方案-外采")
public class ProjectItemPrpoVO extends ProjectItemPrpoDTO {

    @Schema(title = "是否有框架协议（Y/N）")
    @ExcelIgnore
    private String framedAgreementName;



}
