/*
 * Holds one mapping from company, department, brand and channel to a cost center for master-data
 * sync; validate keeps the parent's checks and appends a message for every blank field here,
 * returning all problems in one string.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import cn.hutool.core.util.StrUtil;

import com.renrelin.sip.dataCenter.dto.MasterDataSyncBaseDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * SAP管理部门与成本中心映射对象
 * </p>
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "SAP管理部门与成本中心映射同步DTO")
public class DcSapManageDeptCostCenterMappingSyncDTO extends MasterDataSyncBaseDTO {
    @Schema(title = "公司编码")
	private String companyCode;

    @Schema(title = "部门代码编码")
	private String deptCode;

    @Schema(title = "品牌编码")
	private String brandCode;

    @Schema(title = "渠道编码")
	private String channelCode;

    @Schema(title = "成本中心编码")
	private String costCenterCode;

    @Override
    protected String validate(){
        // Parent messages come first, and each failed check below appends its own semicolon-ended
        // text.
        String errorMsg = super.validate();
        // isBlank treats null, empty and whitespace-only values alike, so companyCode "  " with
        // deptCode null appends both messages in that order.
        if(StrUtil.isBlank(companyCode)){
            errorMsg += "company_code不能为空;";
        }
        if(StrUtil.isBlank(deptCode)){
            errorMsg += "dept_code不能为空;";
        }
        if(StrUtil.isBlank(brandCode)){
            errorMsg += "brand_code不能为空;";
        }
        if(StrUtil.isBlank(channelCode)){
            errorMsg += "channel_code不能为空;";
        }
        if(StrUtil.isBlank(costCenterCode)){
            errorMsg += "cost_center_code不能为空;";
        }
        return errorMsg;
    }



}
