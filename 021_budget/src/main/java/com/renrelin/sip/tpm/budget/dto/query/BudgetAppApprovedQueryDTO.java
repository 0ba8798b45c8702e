/*
 * Holds the query parameters for the mobile approval list of budget documents, adding type, code,
 * status, keyword, submitter, organization and sort filters to BaseQueryDTO. The sort field and
 * direction are free strings, and their allowed values appear only in the schema titles without
 * being validated here.
 */
package com.renrelin.sip.tpm.budget.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "预算移动端审批列表查询参数")
public class BudgetAppApprovedQueryDTO extends BaseQueryDTO {
    @Schema(title = "类别")
    private List<String> typeList;
    @Schema(title = "单号")
    private String code;
    @Schema(title = "状态")
    private String status;
    @Schema(title = "关键字（单号，单号）")
    private String keyword;
    @Schema(title = "提交人")
    private String createdUserName;
    @Schema(title = "组织")
    private String hierarchyCode;
    @Schema(title = "排序字段（time,money）")
    private String sortField;
    @Schema(title = "排序（ASC,DESC）")
    private String sort;

    /**
     * Ids are kept in separate lists for each document kind (import, modification and append)
     * rather than in one shared list.
     */
    private List<Long> listImportId;    //导入单据id集
    private List<Long> listModifiedId;  //调整单据id集
    private List<Long> listAppendId;    //追加单据id集

    private Integer count;
}
