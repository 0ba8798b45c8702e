/*
 * Holds customer mapping data pushed from CSP, linking a sold-to code to group and company codes,
 * with Lombok equality that also compares the inherited sync fields.
 */
package com.renrelin.sip.dataCenter.dto.csp;

import com.renrelin.sip.dataCenter.dto.MasterDataSyncBaseDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * CSP推送客户信息dto
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CspCustomerMappingSyncDTO extends MasterDataSyncBaseDTO {

    /** 售达方代码 */
    private String soldToCode;

    /** 集团代码 */
    private String groupCode;

    /** 公司代码 */
    private String companyCode;

    /** 公司名称 */
    private String companyName;
    
    /**
     * Adds no checks of its own, so the result is exactly the base class validation.
     */
    @Override
    public String validate(){
        return super.validate();
    }
}
