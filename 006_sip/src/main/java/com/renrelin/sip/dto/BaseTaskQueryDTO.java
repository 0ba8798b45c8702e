/*
 * Paged query for approval tasks. Each of the three factories copies the page number and page size
 * from a BaseQueryDTO and sets the approval status through build. Each factory then sets one
 * filter: a single business type, a list of types, or a flow category code. The other filters stay
 * null. userId is not set by any factory.
 */
package com.renrelin.sip.dto;

import com.renrelin.sip.enums.ApprovalStatusEnum;
import com.renrelin.sip.model.BaseQueryDTO;

import java.util.List;

import lombok.Data;

/**
 * 审批任务分页查询条件
 */
@Data
public class BaseTaskQueryDTO {

    /** 当前页, 从0开始 */
    private Integer current;

    /** 单页条目数 */
    private Integer pageSize;

    /** 办理人ID，为空时取当前用户 */
    private Long userId;

    /** 审批状态 */
    private ApprovalStatusEnum approvalStatusEnum;

    /** 业务类型（流程项目编码） */
    private String businessType;

    /** 业务类型列表 */
    private List<String> businessTypeList;

    /** 流程分类编码 */
    private String categoryCode;

    /** 审批子类型 */
    private List<String> approvalSubType;

    /**
     * Filters by one business type, for example the flow project code of a single document kind.
     */
    public static BaseTaskQueryDTO buildByBusinessType(BaseQueryDTO query, String businessType, ApprovalStatusEnum approvalStatusEnum) {
        BaseTaskQueryDTO dto = build(query, approvalStatusEnum);
        dto.setBusinessType(businessType);
        return dto;
    }

    /**
     * Filters by several business types at once, while businessType stays null.
     */
    public static BaseTaskQueryDTO buildByBusinessTypeList(BaseQueryDTO query, List<String> businessTypeList, ApprovalStatusEnum approvalStatusEnum) {
        BaseTaskQueryDTO dto = build(query, approvalStatusEnum);
        dto.setBusinessTypeList(businessTypeList);
        return dto;
    }

    /**
     * Filters by flow category instead of by business type.
     */
    public static BaseTaskQueryDTO buildByCategoryCode(BaseQueryDTO query, String categoryCode, ApprovalStatusEnum approvalStatusEnum) {
        BaseTaskQueryDTO dto = build(query, approvalStatusEnum);
        dto.setCategoryCode(categoryCode);
        return dto;
    }

    /**
     * Shared first step of every factory; query must be non-null or the getter calls throw.
     */
    private static BaseTaskQueryDTO build(BaseQueryDTO query, ApprovalStatusEnum approvalStatusEnum) {
        BaseTaskQueryDTO dto = new BaseTaskQueryDTO();
        dto.setCurrent(query.getCurrent());
        dto.setPageSize(query.getPageSize());
        dto.setApprovalStatusEnum(approvalStatusEnum);
        return dto;
    }
}
