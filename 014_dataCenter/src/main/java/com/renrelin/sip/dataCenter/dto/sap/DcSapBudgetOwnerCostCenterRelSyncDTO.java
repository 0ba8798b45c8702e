/*
 * Holds one SAP row mapping a budget-owner code range, from sour1From to sour1To, to an accounting
 * cost center target1, with a validity date and SAP audit fields.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import cn.hutool.core.util.StrUtil;

import com.renrelin.sip.dataCenter.dto.MasterDataSyncBaseDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
@Schema(title = "SAP预算部门与核算成本中心关系同步DTO")
public class DcSapBudgetOwnerCostCenterRelSyncDTO extends MasterDataSyncBaseDTO {

    @Schema(title = "预算部门起始编码")
    private String sour1From;

    @Schema(title = "预算部门结束编码")
    private String sour1To;

    @Schema(title = "生效日期")
    private String validFrom;

    @Schema(title = "核算成本中心编码")
    private String target1;

    @Schema(title = "SAP删除标记")
    private String deleteFlg;

    @Schema(title = "SAP创建人")
    private String addedBy;

    @Schema(title = "SAP创建日期")
    private String addedOn;

    /**
     * Appends a semicolon-ended message to the base result for each blank required field; only
     * sour1From and target1 are required here, so a blank sour1To still passes.
     */
    @Override
    protected String validate() {
        String errorMsg = super.validate();
        if (StrUtil.isBlank(this.sour1From)) {
            errorMsg += "sour1_from不能为空;";
        }
        if (StrUtil.isBlank(this.target1)) {
            errorMsg += "target1不能为空;";
        }
        return errorMsg;
    }
}
