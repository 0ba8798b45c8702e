/*
 * Paged query for activity items awaiting closure, with switches to fill in product scope and to
 * fetch closure amounts. Lombok's builder here covers only the fields of this class, so paging
 * fields from the base query must be set after build.
 */
package com.renrelin.sip.tpm.activity.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 待结案活动明细分页查询
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Schema(title = "待结案活动明细分页查询")
public class NeedClosureActivityItemQuery extends BaseQueryDTO {

    @Schema(title = "活动系统编码")
    private String activityCode;

    /**
     * Restricts the result to these item codes.
     */
    @Schema(title = "活动明细编码")
    private List<String> activityItemCodeList;

    /**
     * 为 true 时回填产品范围(系列/产品/标签)对象
     */
    @Schema(title = "是否回填产品范围")
    private Boolean materialSelect;

    /**
     * 为 true 时查询结案金额(额外远程调用)
     */
    @Schema(title = "是否查询结案金额")
    private Boolean queryClosureAmount;

    /**
     * Hidden from the API schema.
     */
    @Schema(hidden = true)
    private Long userId;
}
