/*
 * Describes one special-project data source row for display and for selector lists. getLabel and
 * getValue meet SelectorVO by exposing the project name as the label and the project code as the
 * value. Lombok generates the accessors and a no-args constructor. The five-argument constructor
 * sets only the id, code, name and dates, so status, amounts and the enable flag stay null until
 * set.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.model.SelectorVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description :专项活动-活动数据源
 */
@Data
@NoArgsConstructor
@Schema(title = "专项活动-活动数据源")
public class ProjectDataSupportVO implements SelectorVO {
    @Schema(title = "id")
    private Long id;

    @Schema(title = "状态")
    private String statusName;
    private String status;

    @Schema(title = "专项项目号")
    private String projectCode;

    @Schema(title = "项目名称")
    private String projectName;

    @Schema(title = "项目主题")
    private String projectTheme;

    @Schema(title = "开始时间")
    private LocalDate projectStartDate;

    @Schema(title = "结束时间")
    private LocalDate projectEndDate;

    @Schema(title = "申请投资金额")
    private BigDecimal applyAmount;

    @Schema(title = "申请总金额")
    private BigDecimal totalAmount;

    @Schema(title = "剩余金额")
    private BigDecimal surplus;

    @Schema(title = "是否启用")
    private String isEnable;

    public ProjectDataSupportVO(Long id, String projectCode, String projectName, LocalDate projectStartDate, LocalDate projectEndDate) {
        this.id = id;
        this.projectCode = projectCode;
        this.projectName = projectName;
        this.projectStartDate = projectStartDate;
        this.projectEndDate = projectEndDate;
    }

    /**
     * The selector label is the project name, so it is null when projectName was never set.
     */
    public String getLabel() {
        return projectName;
    }

    /**
     * The selector value is the project code rather than the id.
     */
    public String getValue() {
        return projectCode;
    }
}
