/*
 * Carries a project release request: the project and item ids, hierarchy codes, item-hierarchy ids
 * and a release type. The all-args constructor takes them in field order.
 */
package com.renrelin.sip.tpm.activity.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>
 * 方案释放 DTO
 * </p>
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ProjectReleaseDTO {

    private Long projectId;

    private Long projectItemId;

       private List<String> hierarchyCodeList;
       private List<Long> projectItemHierarchyIds;

    /**
     * 释放类型
     */
    private Integer releaseType;

}
