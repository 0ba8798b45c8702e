/*
 * Holds one supplier address row keyed by supplier code and address code, with country, province,
 * city and district each given as a code plus a name, followed by street, postal and contact
 * details. Lombok @Data generates accessors, toString, equals and hashCode, and the last two also
 * cover BaseQueryDTO's fields because of callSuper. Because it extends BaseQueryDTO, the same
 * object can be bound as a query filter, and the @Schema titles label each field in the OpenAPI
 * docs.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 
 * 供应商-地址视图
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "供应商-地址视图DTO")
public class DcSapSupplierAddressViewDTO extends BaseQueryDTO implements Serializable {

    /**
     * Nullable Long; every later field is a plain String with no validation annotation, so any
     * text, empty or null, is accepted as is.
     */
    @Schema(title = "主键id")
    private Long id;

    /**
     * 供应商编码
     */
    @Schema(title = "供应商编码")
    private String supplierCode;


    /**
     * 地址编码
     */
    @Schema(title = "地址编码")
    private String addressCode;

    /**
     * 国家编码
     */
    @Schema(title = "国家编码")
    private String countryCode;

    /**
     * 国家名称
     */
    @Schema(title = "国家名称")
    private String countryName;

    /**
     * 省份编码
     */
    @Schema(title = "省份编码")
    private String provinceCode;

    /**
     * 省份名称
     */
    @Schema(title = "省份名称")
    private String provinceName;

    /**
     * 城市编码
     */
    @Schema(title = "城市编码")
    private String cityCode;

    /**
     * 城市名称
     */
    @Schema(title = "城市名称")
    private String cityName;

    /**
     * 区/县编码
     */
    @Schema(title = "区/县编码")
    private String districtCode;

    /**
     * 区/县名称
     */
    @Schema(title = "区/县名称")
    private String districtName;

    /**
     * 街道地址
     */
    @Schema(title = "街道地址")
    private String street;

    /**
     * 邮政编码
     */
    @Schema(title = "邮政编码")
    private String postCode;

    /**
     * 联系人
     */
    @Schema(title = "联系人")
    private String contactPerson;

    /**
     * 联系电话
     */
    @Schema(title = "联系电话")
    private String contactNumber;

    /**
     * 邮政信箱
     */
    @Schema(title = "邮政信箱")
    private String postBox;

}
