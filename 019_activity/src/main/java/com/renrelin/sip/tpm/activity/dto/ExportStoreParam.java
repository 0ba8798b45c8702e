/*
 * Parameters for exporting the store import template: project, expense, hierarchy, account group
 * and sold-to codes, plus the store rows.
 */
package com.renrelin.sip.tpm.activity.dto;

import com.renrelin.sip.tpm.activity.vo.ActivityStoreImportVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 门店导入模板导出参数
 */
@Data
@Schema(title = "门店导入模板导出参数")
public class ExportStoreParam {

    @Schema(title = "方案编码")
    private String projectCode;

    @Schema(title = "费用科目编码")
    private String expenseCode;

    @Schema(title = "组织层级编码")
    private String hierarchyCode;

    @Schema(title = "系统编码")
    private String accountGroupCode;

    /**
     * Holds the distributor (sold-to) code.
     */
    @Schema(title = "经销商编码")
    private String soldToCode;

    /**
     * Store rows to be written into the template.
     */
    @Schema(title = "门店")
    private List<ActivityStoreImportVO> storeList;
}
