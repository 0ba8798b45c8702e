/*
 * Request to split one activity item's closure amount by product. It identifies the item, sold-to
 * party and expense type, gives the product range as a MaterialSelectVO, and carries the month
 * split rows.
 */
package com.renrelin.sip.closure.dto.query;

import com.renrelin.sip.closure.dto.ActivityClosureSplitSaveDTO;
import com.renrelin.sip.closure.vo.MaterialSelectVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
public class ActivityClosureSkuSplitQuery {

    /**
     * The item is carried both as its id and as its code.
     */
    @Schema(title = "活动明细id")
    private Long activityItemId;

    @Schema(title = "活动明细编码")
    private String activityItemCode;

    @Schema(title = "售达方编码")
    private String soldToCode;

    @Schema(title = "售达方名称")
    private String soldToName;

    @Schema(title = "费用类型编码")
    private String expenseTypeCode;

    @Schema(title = "费用类型名称")
    private String expenseTypeName;

    @Schema(title = "产品范围")
    private MaterialSelectVO materialSelectVO;

    @Schema(title = "按月拆分数据")
    private List<ActivityClosureSplitSaveDTO> monthSplitLists;
}
