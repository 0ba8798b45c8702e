package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * description: SAP供应商详情信息
 */
@Schema(name="供应商详细数据")
@Data
public class DcSapSupplierDetailVo {
    /**供应商基础信息*/
    private DcSapSupplierBaseViewVo dcSupplierBaseViewVo;
    /**供应商地址信息*/
    private List<DcSapSupplierAddressViewVo> dcSapSupplierAddressViewVo;
    /**供应商银行信息*/
    private List<DcSapSupplierBankViewVo> dcSapSupplierBankViewVo;
    /**法人id*/
    private List<Long> legalEntityID;
    /**法人名称*/
    private List<String> legalEntityName;
}
