/*
 * Serializable query object for a paged supplier search, adding five supplier filter fields on top
 * of whatever BaseQueryDTO supplies.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * With callSuper true, Lombok's equals and hashCode also compare inherited BaseQueryDTO fields, so
 * two queries with equal supplier filters can still differ.
 */
@Schema(name = "供应商分页查询")
@Data
@EqualsAndHashCode(callSuper = true)
public class DcSapSupplierBaseViewQueryDTO extends BaseQueryDTO implements Serializable {
    /**
     * 供应商代码
     */
    private String supplierCode;

    /**
     * 供应商简称
     */
    private String supplierShortName;

    /**
     * 供应商名称
     */
    private String supplierName;

    /**
     * 供应商类型代码
     */
    private String supplierTypeCode;

    /**
     * 统一社会信用代码
     */
    private String creditCode;
}
