/*
 * Carries a company code and name for a master-data sync through the handler. It extends the
 * inherited validation so that a blank company code is also reported as an error.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import cn.hutool.core.util.StrUtil;

import com.renrelin.sip.dataCenter.dto.MasterDataSyncBaseDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * SAP 公司主数据 handler 同步入参
 */

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "SAP公司主数据Handler同步DTO")
public class DcSapCompanyHandlerSyncDTO extends MasterDataSyncBaseDTO {
    /**
     * 公司编码
     */
    @Schema(title = "公司编码")
    private String companyCode;

    /**
     * 公司名称
     */
    @Schema(title = "公司名称")
    private String companyName;

    @Override
    protected String validate() {
        String errorMsg = super.validate();
        if (StrUtil.isBlank(companyCode)) {
            // The message is appended to whatever the parent check returned and ends with a
            // semicolon, so several messages can follow one another in the same string.
            errorMsg += "公司编码不能为空;";
        }
        return errorMsg;
    }
}
