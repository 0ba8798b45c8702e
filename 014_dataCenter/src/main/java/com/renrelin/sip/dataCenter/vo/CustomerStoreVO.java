/*
 * Serializable view object for a store's distribution chain. It holds the store, its dealer, and
 * the second- and third-level distributors as code and name pairs. It also carries the
 * business-unit name and the last modification time, in addition to what BaseBusinessZonePojo
 * supplies.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 门店经销商分销关系VO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "CustomerStoreVO",description = "门店经销商分销关系VO")
public class CustomerStoreVO extends BaseBusinessZonePojo implements Serializable {
    /**
     * Fixed serialization version. Changing it makes instances serialized before the change
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Display name of the business unit, carried in addition to the fields BaseBusinessZonePojo
     * supplies.
     */
    @Schema(description = "业务单元")
    private String businessZoneName;

    /**
     * 门店编码
     */
    @Schema(description = "门店编码")
    private String storeCode;

    /**
     * 门店名称
     */
    @Schema(description = "门店名称")
    private String storeLocalName;

    /**
     * 经销商编码
     */
    @Schema(description = "经销商编码")
    private String soldToCode;

    /**
     * 经销商名称
     */
    @Schema(description = "经销商名称")
    private String soldToLocalName;

    /**
     * 二级分销商编码
     */
    @Schema(description = "二级分销商编码")
    private String subSoldToCode1;

    /**
     * 二级分销商名称
     */
    @Schema(description = "二级分销商名称")
    private String subSoldToLocalName1;

    /**
     * 三级分销商编码
     */
    @Schema(description = "三级分销商编码")
    private String subSoldToCode2;

    /**
     * 三级分销商名称
     */
    @Schema(description = "三级分销商名称")
    private String subSoldToLocalName2;


    @Schema(description = "更新时间")
    private LocalDateTime lastModifiedTime;
}
