/*
 * Holds a sell-in amount summed for one combination of hierarchy, month, sold-to, account group,
 * series and product. It builds the grouping key for that combination from whichever of these
 * dimensions the caller selects.
 */
package com.renrelin.sip.tpm.budget.vo;

import cn.hutool.core.collection.CollUtil;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * 进货(sell in)汇总：按销量相关维度分组的金额
 */
@Data
@Schema(title = "进货汇总")
public class ExecResultSellInVO {

    @Schema(title = "组织层级编码")
    private String hierarchyCode;

    @Schema(title = "年月")
    private String time;

    @Schema(title = "售达方编码")
    private String soldToCode;

    @Schema(title = "系统编码")
    private String accountGroupCode;

    @Schema(title = "品牌编码")
    private String materialSeriesCode;

    @Schema(title = "产品编码")
    private String materialCode;

    @Schema(title = "金额")
    private BigDecimal amount;

    /**
     * 按销量相关维度拼接的分组键，与 BudgetAvailableTs.getGsKey 的拼法一致：
     * 组织层级在前，其余维度按 time、soldTo、accountGroup、materialSeries、sku 的顺序以 "-" 连接
     */
    public String getGsKey(List<String> gsDimensionCodes) {
        List<String> groupByCommon = new ArrayList<>();
        // The order of these checks, not the order of gsDimensionCodes, fixes the key order, so
        // ["sku","time"] still yields time before sku.
        if (gsDimensionCodes.contains("time")) {
            groupByCommon.add(time);
        }
        if (gsDimensionCodes.contains("soldTo")) {
            groupByCommon.add(soldToCode);
        }
        if (gsDimensionCodes.contains("accountGroup")) {
            groupByCommon.add(accountGroupCode);
        }
        if (gsDimensionCodes.contains("materialSeries")) {
            groupByCommon.add(materialSeriesCode);
        }
        if (gsDimensionCodes.contains("sku")) {
            groupByCommon.add(materialCode);
        }
        // Example: with H1, 202403, S1 and M1 set and the dimensions [hierarchy, time, soldTo,
        // materialSeries], the join is "202403-S1-M1" and the result is "H1-202403-S1-M1". Without
        // hierarchy, [time] alone gives "202403".
        String join = CollUtil.join(groupByCommon, "-");
        if (!gsDimensionCodes.contains("hierarchy")) {
            return join;
        }
        // An empty join, for example when only hierarchy is selected, returns the bare hierarchy
        // code with no trailing dash, so [hierarchy] gives "H1".
        return StringUtils.isNotEmpty(join) ? hierarchyCode + "-" + join : hierarchyCode;
    }
}
