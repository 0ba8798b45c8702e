/*
 * Carries the date range and terms code for exporting fixed-fee terms details, plus an optional
 * uploaded file. Its NotNull checks declare no groups, so they run under the Default group.
 */
package com.renrelin.sip.contract.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.time.LocalDate;

import lombok.Data;

import org.springframework.web.multipart.MultipartFile;

@Data
@Schema(title = "固定费用申请费用信息导出模板")
public class ContractLumpsumTermsExportDTO {
    /**
     * 开始日期
     */
    @Schema(title = "开始时间")
    @NotNull(message = "startDate不能为空")
    private LocalDate startDate;
    /**
     * 结束日期
     */
    @Schema(title = "结束时间")
    @NotNull(message = "endDate不能为空")
    private LocalDate endDate;
    /**
     * 条款编码
     */
    @Schema(title = "合同或返利条款编码")
    @NotNull(message = "contractTermsId不能为空")
    private String termsCode;
    /**
     * 导入文件
     */
    @Schema(title = "文件file")
    private MultipartFile file;

    /**
     * These two fields carry no constraint and may stay null.
     */
    @Schema(title = "合同编号")
    private String kacCode;

    @Schema(title = "合同类型")
    private String kacType;
}
