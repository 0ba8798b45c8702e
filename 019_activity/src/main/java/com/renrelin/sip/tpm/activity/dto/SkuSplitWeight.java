/*
 * Describes a weight split over SKUs or SKU series for one customer, date and optional activity
 * item; Lombok's all-args constructor follows field order.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SkuSplitWeight {

    /**
     * Being a primitive, this defaults to 0 when unset; its title defines 1 as an even split.
     */
    @Schema(title = "1平均分 其他还没实现")
    private int type;

    @Schema(title = "产品code集合")
    private List<String> skuCodeList;

    @Schema(title = "产品系列集合")
    private List<String> skuSeriesCodeList;

    @Schema(title = "当前活动客户编码,注意customerCode的颗粒度和在各个主数据中的使用方法")
    private String customerCode;

    @Schema(title = "当前活动时间,作用于数据有效时间范围内.  一般会取活动开始时间,或活动提交时间")
    private LocalDate date;

    @Schema(title = "按活动条款拆分权重处理时传参")
    private Long activityItemId;

    /**
     * Boxed, so it can be null besides true or false.
     */
    @Schema(title = "是否只分到产品系列")
    private Boolean isSplitToSeries;
}
