/*
 * Carries the filter criteria for a store query on top of whatever BaseQueryDTO supplies. Lombok's
 * @Data generates getters, setters, toString, equals and hashCode, and callSuper = true makes
 * equality and hashing also cover the inherited BaseQueryDTO fields. Store code and channel code
 * are lists, so one request can match several values, while every other criterion is a single
 * string. The geoCode/geoName pairs run from region (1) through province and city cluster to city
 * (4).
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @description 门店查询DTO
 **/
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(description = "门店查询DTO", title = "门店查询DTO")
public class StoreForActivityQueryDTO2 extends BaseQueryDTO {

    /**
     * 门店代码
     */
    @Schema(description = "门店代码", title = "门店代码")
    private List<String> storeCode;

    /**
     * 门店名称
     */
    @Schema(description = "门店名称", title = "门店名称")
    private String storeLocalName;

    /**
     * 门店性质
     */
    @Schema(description = "门店性质", title = "门店性质")
    private String storeCharacter;

    /**
     * 渠道
     */
    @Schema(description = "渠道", title = "渠道")
    private List<String> channelCode;

    /**
     * 供货类型
     */
    @Schema(description = "供货类型", title = "供货类型")
    private String supplyType;

    /**
     * 连锁客户
     */
    @Schema(description = "连锁客户", title = "连锁客户")
    private String keyAccount;

    /**
     * 区域代码
     */
    @Schema(description = "区域代码", title = "区域代码")
    private String geoCode1;

    /**
     * 区域名称
     */
    @Schema(description = "区域名称", title = "区域名称")
    private String geoName1;

    /**
     * 省份代码
     */
    @Schema(description = "省份代码", title = "省份代码")
    private String geoCode2;

    /**
     * 省份名称
     */
    @Schema(description = "省份名称", title = "省份名称")
    private String geoName2;

    /**
     * 城市群代码
     */
    @Schema(description = "城市群代码", title = "城市群代码")
    private String geoCode3;

    /**
     * 城市群名称
     */
    @Schema(description = "城市群名称", title = "城市群名称")
    private String geoName3;

    /**
     * 城市代码
     */
    @Schema(description = "城市代码", title = "城市代码")
    private String geoCode4;

    /**
     * 城市名称
     */
    @Schema(description = "城市名称", title = "城市名称")
    private String geoName4;

    /**
     * 门店所有者
     */
    @Schema(description = "门店所有者", title = "门店所有者")
    private String owner;

    /**
     * 状态
     */
    @Schema(description = "状态", title = "状态")
    private String status;

    /**
     * Retail attribute filter; this field and the three after it set only a Schema title, with no
     * description.
     */
    @Schema(title = "零售属性")
    private String retailAttribute;

    /**
     * City level filter.
     */
    @Schema(title = "城市级别")
    private String cityLevel;

    /**
     * Area grade filter.
     */
    @Schema(title = "面积等级")
    private String areaLevel;

    /**
     * Location attribute filter.
     */
    @Schema(title = "位置属性")
    private String locationAttribute;
}
