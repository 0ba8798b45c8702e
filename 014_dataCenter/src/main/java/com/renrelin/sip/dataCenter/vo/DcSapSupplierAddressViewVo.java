package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 地址信息
 */
@Schema( name = "供应商地址信息")
@Data
public class DcSapSupplierAddressViewVo {
    /**
     * 主键ID
     */
    private long id;

    /**
     * 供应商编码
     */
    private String supplierCode;
    /**
     * 地址编码
     */
    private String addressCode;
    /**
     * 国家编码
     */
    private String countryCode;

    /**
     * 国家名称
     */
    private String countryName;
    /**
     * 省份编码
     */
    private String provinceCode;
    /**
     * 省份名称
     */
    private String provinceName;
    /**
     * 城市编码
     */
    private String cityCode;
    /**
     * 城市名称
     */
    private String cityName;
    /**
     * 区县编码
     */
    private String districtCode;
    /**
     * 区县名称
     */
    private String districtName;
    /**
     * 街道地址
     */
    private String street;
    /**
     * 邮政编码
     */
    private String postCode;
    /**
     * 联系人
     */
    private String contactPerson;
    /**
     * 联系电话
     */
    private String contactNumber;
    /**
     * 邮政信箱
     */
    private String postBox;
}
