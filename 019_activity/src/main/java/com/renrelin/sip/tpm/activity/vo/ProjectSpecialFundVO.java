/*
 * Represents one row of a special budget: the dimension fields inherited from the parent plus a
 * row number, a row total and a list of dynamic columns. Each column holds an amount for one time
 * allocation, tied to control and allocation dimension ids. equals and hashCode also cover the
 * inherited fields.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.tpm.activity.annotation.ChangeValue;
import com.renrelin.sip.tpm.activity.dto.DimensionWithoutTimeDTO;
import com.renrelin.sip.tpm.activity.enums.AdjustFieldTypeEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Title: ProjectSpecialFundVO.<br>
 * Description: 专项预算对象.<br>
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@Schema(title = "专项预算")
public class ProjectSpecialFundVO extends DimensionWithoutTimeDTO {

    @Schema(title = "行号")
    private Integer index;

    /**
     * The ChangeValue annotation links this total to the PROJECT_TOTAL_TS adjust field type.
     */
    @Schema(title = "行总金额")
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.PROJECT_TOTAL_TS)
    private BigDecimal totalTs;

    @Schema(title = "动态列")
    private List<ColumnVO> columnList;

    /**
     * Starts as false with either constructor, because the field initializer runs before each
     * constructor body.
     */
    @Schema(title = "是否展示***")
    private Boolean isDisplay = false;

    /**
     * Sets only the row number and total; columnList stays null and the inherited dimension fields
     * stay unset.
     */
    public ProjectSpecialFundVO(Integer index, BigDecimal totalTs) {
        this.index = index;
        this.totalTs = totalTs;
    }


    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ColumnVO {
        @Schema(title = "id")
        private Long id;

        @Schema(title = "控制维度id")
        private Long controlDimensionId;

        @Schema(title = "分配维度id")
        private Long allocationDimensionId;

        @Schema(title = "时间控制维度")
        private String allocationTime;

        @Schema(title = "时间控制维度")
        private String allocationTimeName;

        @Schema(title = "投资金额")
        private BigDecimal ts;
    }

}
