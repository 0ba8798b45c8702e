package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * 通用活动品牌拆分查询入参
 *
 *
 */
@Data
@Schema(title = "通用活动品牌拆分查询入参")
public class CommonActivityItemSeriesSplitQueryDTO {


    /**
     * 活动类型编码
     */
    @Schema(title = "活动类型编码")
    private String activityTypeCode;

    /**
     * 申请金额（未税）
     */
    @Schema(title = "申请金额（未税）")
    @NotNull(message = "申请金额不能为空")
    private BigDecimal amountWithoutTax;

    /**
     * 费用使用部门编码
     */
    @Schema(title = "费用使用部门编码")
    private String hierarchyCode;

    /**
     * 明细行序号
     */
    @Schema(title = "明细行序号")
    private Integer itemIndex;


    /**
     * 多品牌信息
     */
    @Schema(title = "多品牌信息")
    private List<SeriesSplitQuery> seriesSplitList;

    /**
     * 多品牌子明细信息
     */
    @Data
    public static class SeriesSplitQuery {

        /**
         * 品牌编码
         */
        @Schema(title = "品牌编码")
        private String materialSeriesCode;

        /**
         * 品牌名称
         */
        @Schema(title = "品牌名称")
        private String materialSeriesName;
    }

}
