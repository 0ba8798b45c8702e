/*
 * Holds one order product row for data-source responses. The two hand-written getters replace the
 * Lombok ones, so callers get zero instead of a null quantity and a status name derived from the
 * status enum.
 */
package com.renrelin.sip.dataCenter.vo;

import cn.hutool.core.util.ObjectUtil;

import com.renrelin.sip.dataCenter.dto.SfaStoreCollectFormDto;
import com.renrelin.sip.enums.BaseStatus;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 *@Description: 订单产品数据源VO
 */
@Data
@Schema(title="订单产品数据源VO")
public class OrderMaterialVO {

    @Schema(title="产品代码")
    private String materialCode;

    @Schema(title="产品名称")
    private String materialLocalName;

    @Schema(title="产品英文名称")
    private String materialEngName;

    @Schema(title="包装类型")
    private String packingType;

    @Schema(title="包装规格")
    private String packingSize;

    @Schema(title="口味")
    private String flavour;

    @Schema(title="系列代码")
    private String seriesCode;

    @Schema(title="系列名称")
    private String seriesLocalName;

    @Schema(title="数量")
    private BigDecimal num;

    @Schema(title="状态")
    private BaseStatus status;

    @Schema(title="状态名称")
    private String statusName;

    private List<SfaStoreCollectFormDto> formDtoList;

    /**
     * Returns zero when num is null, so callers can sum quantities across rows without a null
     * check. The field itself stays null.
     */
    public BigDecimal getNum(){
        if (ObjectUtil.isEmpty(this.num))
            return BigDecimal.ZERO;
        return this.num;
    }

    /**
     * Derived from status on every call, so a value given to setStatusName is never returned. A
     * null status gives null.
     */
    public String getStatusName() {
        return status != null ? status.getName() : null;
    }
}
