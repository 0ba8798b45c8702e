/*
 * Pairs a supplier code with a company code; Lombok generates the accessors.
 */
package com.renrelin.sip.dataCenter.vo;

import lombok.Data;

@Data
public class DcSapSupplierFinanceViewVo {
    /**
     * 供应商编号
     */
    private String supplierCode;

    /**
     * 公司代码
     */
    private String companyCode;

}
