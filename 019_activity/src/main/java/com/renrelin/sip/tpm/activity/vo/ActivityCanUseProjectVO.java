/*
 * Carries a project and project item that an activity can use, adding dates, expense type and
 * split hierarchy data to the inherited project range fields. Both overridden getters return an
 * empty list in place of null, so callers can stream the results without null checks.
 */
package com.renrelin.sip.tpm.activity.vo;

import cn.hutool.core.collection.CollUtil;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Because callSuper is true, equality and hash code also compare the fields inherited from
 * ProjectRangeVO.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ActivityCanUseProjectVO extends ProjectRangeVO {

    private String projectCode;

    private String projectName;

    private LocalDate startDate;

    private LocalDate endDate;

    private LocalDate applyEndDate;

    private String expenseTypeCode;

    private Boolean isSpecialFund;

    private Long projectId;

    private Long projectItemId;

    private List<ProjectItemHierarchySplitVO> splitHierarchyList;

    private String projectItemCode;

    private List<String> splitHierarchyCodes;

    public List<ProjectItemHierarchySplitVO> getSplitHierarchyList() {
        // An unset list reads as an immutable empty list, so callers must not add to the returned
        // value in that case.
        return Optional.ofNullable(splitHierarchyList).orElse(List.of());
    }

    // Falls back to the codes of the split hierarchy list when no codes were set explicitly
    public List<String> getSplitHierarchyCodes() {
        // An empty code list counts as unset. For example, with no codes and two splits coded A
        // and B, the result is a new list [A, B].
        return CollUtil.isNotEmpty(splitHierarchyCodes) ? splitHierarchyCodes :
                this.getSplitHierarchyList().stream().map(ProjectItemHierarchySplitVO::getHierarchyCode).collect(Collectors.toList());
    }

}
