/*
 * Carries one project item's budget line: its tax, date and plan data, its split occupations, and
 * the amounts already occupied and released. From these it derives the remaining available amount,
 * both with and without tax. Lombok supplies the other accessors, and equality includes the
 * inherited range fields.
 */
package com.renrelin.sip.tpm.activity.dto;

import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitOccupyVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class ProjectItemOccupyVo extends ProjectRangeDTO {
    private  Long projectId;
    private  Long projectItemId;
    @Schema(title = "是否虚拟部门")
    private Boolean isVirtualDept;
    private String expenseTypeCode;
    private String expenseTypeName;

    private String executiveSystem;
    private String executiveSystemName;
    private String executionTemplate;
    private String executionTemplateName;

    private String paymentTypeName;
    private LocalDate startDate;
    private LocalDate endDate;
    private LocalDate applyEndDate;
    private BigDecimal amountWithTax;
    private BigDecimal taxRate;
    private String taxRateName;
    private BigDecimal amountWithoutTax;
    private BigDecimal planGs;
    private BigDecimal planRatio;
    private String remark;

    private List<ProjectItemSplitOccupyVO> itemSplitOccupyVo;

    @Schema(title = "是否展示***")
    private Boolean isDisplay = Boolean.FALSE;

    @Schema(title = "已占用含税")
    private BigDecimal occupyAmountWithTax;
    @Schema(title = "已占用未税")
    private BigDecimal occupyAmountWithoutTax;
    @Schema(title = "已释放含税")
    private BigDecimal releaseAmountWithTax;
    @Schema(title = "已释放未税")
    private BigDecimal releaseAmountWithoutTax;
    @Schema(title = "剩余可用含税")
    private BigDecimal availableAmountWithTax;
    @Schema(title = "剩余可用未税")
    private BigDecimal availableAmountWithoutTax;
    @Schema(title = "是否需要移除")
    private Boolean needRemove;


    /**
     * Lombok generates no getter where one is declared, so this value is computed on each call
     * rather than read from the field. A null total yields null, and a missing occupied or
     * released amount counts as zero: 100 − 30 − null gives 70.
     */
    public BigDecimal getAvailableAmountWithTax(){
        if(amountWithTax == null){
            return null;
        }
        return amountWithTax.subtract(occupyAmountWithTax == null ? BigDecimal.ZERO:occupyAmountWithTax)
                .subtract(releaseAmountWithTax == null ? BigDecimal.ZERO:releaseAmountWithTax);
    }
    /**
     * The same derivation on the tax-exclusive amounts, independent of the tax-inclusive ones.
     */
    public BigDecimal getAvailableAmountWithoutTax(){
        if(amountWithoutTax == null){
            return null;
        }
        return amountWithoutTax.subtract(occupyAmountWithoutTax == null ? BigDecimal.ZERO:occupyAmountWithoutTax)
                .subtract(releaseAmountWithoutTax == null ? BigDecimal.ZERO:releaseAmountWithoutTax);
    }
}
