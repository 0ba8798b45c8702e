/*
 * Carries one project special-budget row with both the codes and the display names for its
 * organization, expense type, product line and channel; Lombok generates the accessors, and the
 * derived allocation key is built only from the four codes.
 */
package com.renrelin.sip.tpm.budget.vo;

import java.math.BigDecimal;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * 查询专款预算列表
 */
@Data
public class ProjectSpecialSelectVO {

    private String ids;
    private String activityCode;
    private Long projectId;
    private String projectCode;
    private String projectName;

    private String hierarchyCode;
    private String hierarchyName;
    private String budgetTypeName;
    private String materialSeriesName;
    private String channelCode;
    private String channelName;
    private BigDecimal applyAmount;
    private BigDecimal ts;
    private String status;

    private String budgetTypeCode;
    private String materialSeriesCode;

    // Joins the non-blank allocation dimensions with "&&"
    public String getAllocationKeyWithOutTime() {
        // Order is fixed: codes H1, null, blank and C2 give "H1&&C2", and all four blank give an
        // empty string.
        return Stream.of(hierarchyCode, budgetTypeCode, materialSeriesCode, channelCode)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.joining("&&"));
    }
}
