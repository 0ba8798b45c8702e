/*
 * Response shape for splitting one activity detail line across brands. Each brand split carries
 * its ratio, amount and public cost center, and nests company subjects that have cost-center
 * fields of their own. Lombok @Data generates the accessors, equals, hashCode and toString, and
 * the @Schema titles feed the OpenAPI docs.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Schema(title = "通用活动品牌拆分出参")
@Data
public class CommonActivityItemSeriesSplitVO {

    /**
     * Sequence number of the detail line that the splits below belong to.
     */
    @Schema(title = "明细行序号")
    private Integer itemIndex;

    @Schema(title = "品牌拆分列表")
    private List<SeriesSplit> seriesSplitList;

    @Data
    public static class SeriesSplit {

        @Schema(title = "品牌编码")
        private String materialSeriesCode;

        @Schema(title = "品牌名称")
        private String materialSeriesName;

        @Schema(title = "分摊比例")
        private BigDecimal allocationRatio;

        @Schema(title = "申请金额")
        private BigDecimal applyAmount;

        @Schema(title = "公共成本中心编码")
        private String publicCostCenterCode;

        @Schema(title = "公共成本中心名称")
        private String publicCostCenterName;

        /**
         * Nested in each split, so company subjects belong to one brand rather than to the whole
         * detail line.
         */
        @Schema(title = "公司主体列表")
        private List<CompanySubject> companyList;

    }

    @Data
    public static class CompanySubject {

        @Schema(title = "公司主体编码")
        private String companyCode;

        @Schema(title = "公司主体名称")
        private String companyName;

        @Schema(title = "公共成本中心编码")
        private String publicCostCenterCode;

        @Schema(title = "公共成本中心名称")
        private String publicCostCenterName;

    }

}
