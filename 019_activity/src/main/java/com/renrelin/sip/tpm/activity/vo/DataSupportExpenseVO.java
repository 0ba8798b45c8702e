/*
 * Carries expense-subject options for dropdowns and searches as a tree. Each node holds a code,
 * name, level, an SFA-perform flag, nested children, its calculation-method options and tax-rate
 * options. The code serves as both the selector value and the search code, and the name as both
 * the label and the search name. Jackson leaves out null fields, so any list never assigned is
 * missing from the output.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.model.SearchVO;
import com.renrelin.sip.model.SelectorVO;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * @description 活动费用科目下拉数据源
 */
@Schema(title = "活动费用科目下拉数据源")
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DataSupportExpenseVO implements SelectorVO, SearchVO {

    @Schema(title = "费用科目编码")
    private String expenseCode;

    @Schema(title = "费用科目名称")
    private String expenseName;

    @Schema(title = "费用科目level")
    private Integer level;

    @Schema(title = "是否SFA执行,1:是 0:否")
    private Boolean sfaPerform;

    /**
     * The constructor does not set this, so it stays null, and is left out of the JSON, until a
     * caller assigns it.
     */
    @Schema(title = "费用科目子集")
    List<DataSupportExpenseVO> childList;

    @Schema(title = "费用科目计算方式等")
    List<DataSupportConditionVO> expenseConditionList;

    @Schema(title = "税率下拉")
    List<DataSupportVO> taxRate;

    /**
     * Sets only the four scalar fields; the three lists must be filled afterwards through the
     * Lombok setters.
     */
    public DataSupportExpenseVO(String expenseCode, String expenseName, Integer level, Boolean sfaPerform) {
        this.expenseCode = expenseCode;
        this.expenseName = expenseName;
        this.level = level;
        this.sfaPerform = sfaPerform;
    }

    @Override
    public String getSearchCode() {
        return expenseCode;
    }

    @Override
    public String getSearchName() {
        return expenseName;
    }

    @Override
    public String getLabel() {
        return expenseName;
    }

    @Override
    public String getValue() {
        return expenseCode;
    }


    @Data
    @Schema(title = "费用科目 计算方式+折扣类型")
    public static class DataSupportConditionVO implements SelectorVO {

        private String expenseConditionCode;

        @Schema(title = "计算方式")
        private String calculationType;

        @Schema(title = "核销方式下拉")
        List<DataSupportVO> paymentMethodList;

        @Schema(title = "计算销量类型")
        List<DataSupportVO> salesBaseList;


        public DataSupportConditionVO(String expenseConditionCode, String calculationType) {
            this.expenseConditionCode = expenseConditionCode;
            this.calculationType = calculationType;
        }

        @Override
        public String getLabel() {
            return calculationType;
        }

        @Override
        public String getValue() {
            return expenseConditionCode;
        }
    }

}
