/*
 * Carries filter, sort and keyword inputs for an activity approval list query, on top of the
 * shared base query fields. Every field is optional, and the Boolean flags are objects, so null
 * stays distinct from false.
 */
package com.renrelin.sip.tpm.activity.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates the accessors, and because callSuper is true, equals and hashCode also compare
 * the BaseQueryDTO fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "活动列表查询参数")
public class ActivityApprovalListQuery extends BaseQueryDTO {

    private String type;

    @Schema(title = "活动系统编码")
    private String activityCode;

    @Schema(title = "活动名称")
    private String activityName;

    @Schema(title = "经销商编号")
    private String distributorCode;

    @Schema(title = "客户组编号")
    private String accountGroupCode;

    @Schema(title = "费用大类")
    private List<String> expenseTypeTop;

    /**
     * LocalDate has no time of day, so both bounds are whole dates.
     */
    @Schema(title = "活动开始时间")
    private LocalDate activityStartDate;

     @Schema(title = "活动结束时间")
     private LocalDate activityEndDate;

    @Schema(title = "是否修改")
    private Boolean isAlterActivity;

    @Schema(title = "是否倒签")
    private Boolean isDateBack;

    @Schema(title = "活动状态")
    private String status;

    /**
     * Takes several statuses, separate from the single status field; nothing in this class links
     * the two.
     */
    private List<String> statusList;

    @Schema(title = "排序字段")
    private String orderBycolumn;

    @Schema(title = "排序方式")
    private String orderBytype;

    @Schema(title = "模糊查询-支持客户组/经销商/活动编码/名称")
    private String queryWhere;

    @Schema(title = "预警类型")
    private List<String> warnType;

    @Schema(title = "预算中心")
    private String hierarchyCode;

    @Schema(title = "客户-平台")
    private String customerPlatform;

    @Schema(title = "供应商")
    private String vendorCode;

    @Schema(title = "活动机制")
    private List<String> activityMechanism;

    @Schema(title = "审批类型")
    private Boolean isChanged;

    /**
     * These lists stand beside the single accountGroupCode field, and an empty list stays distinct
     * from null.
     */
    private List<String> soldToCodeList;

    private List<String> accountGroupCodeList;
}
