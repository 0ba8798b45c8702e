/*
 * Maps one row of the rebate_manual_confirm table through MyBatis-Plus, recording whether a rebate
 * term was manually confirmed as achieved for one sold-to party and year-month. Lombok generates
 * the accessors and the equals and hashCode methods. autoResultMap is set so the custom type
 * handler on attachmentFileIds is also applied when rows are read back.
 */
package com.renrelin.sip.contract.domain.contract.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.contract.domain.contract.handler.ContractKASoldToListJsonTypeHandler;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * callSuper makes equality and hash codes include the inherited BaseEntity fields as well as the
 * ones declared here.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@TableName(value = "rebate_manual_confirm", autoResultMap = true)
public class ContractRebateManualConfirm extends BaseEntity {

    @Schema(title = "售达方code/客户code")
    private String soldToCode;

    @Schema(title = "售达方名称/客户名称")
    private String soldToName;

    @Schema(title = "返利 info code")
    private String rebateCode;

    @Schema(title = "返利 info name")
    private String rabateName;

    @Schema(title = "返利 terms code")
    private String rebateTermsCode;

    @Schema(title = "系统内条款明细[费用类型]")
    private String expenseTypeCode;

    @Schema(title = "系统内条款明细[费用类型]")
    private String expenseTypeName;

    @Schema(title = "扣款频率/返利频率 字典值 contract_deduction_frequency")
    private String deductionFrequency;// contract_deduction_frequency
    /**
     * Backticks keep the year_month column name from being parsed as the MySQL keyword of the same
     * spelling.
     */
    @Schema(title = "年月 ")
    @TableField(value = "`year_month`")
    private Integer yearMonth;

    @Schema(title = "计算条件/返利条件 (无条件/销售目标比/人工判断/其他)  字典值：calculationCondition")
    private String calculationCondition;

    @Schema(title = "文件上传版本号")
    @TableField(value = "attachment_file_ids", typeHandler = ContractKASoldToListJsonTypeHandler.class)
    private List<String> attachmentFileIds;

    @Schema(title = "人工确认规则")
    private String confirmRulesRemark;

    @Schema(title = "人工确认模型")
    private String manualModel;

    @Schema(title = "达标计算金额")
    private BigDecimal achieveAmount;

    /**
     * Three states: Y, N, or null when nothing has been entered yet.
     */
    @Schema(title = "达成情况 Y-达成, N-未达成, null-未录入")
    private String manualConfirm;

    @Schema(title = "达标率")
    private BigDecimal reachingRate;

    @Schema(title = "备注")
    private String remark;

    @Schema(title = "确认人")
    private String comfirmUser;

    @Schema(title = "确认时间")
    private LocalDate comfirmDate;

    @Schema(title = "提交时间")
    private LocalDateTime commitDate;

    @Schema(title = "提交人")
    private String commitUser;

    @Schema(title = "是否计算完成")
    private Boolean actualIsComplete;

    /**
     * Joins six fields with no separator; a null field is appended as the text "null", so records
     * sharing all six values give equal strings.
     */
    public String getGroupByDimension() {
        return this.rebateCode + this.rebateTermsCode + this.expenseTypeCode + this.soldToCode + this.yearMonth + this.deductionFrequency;
    }
}
