/*
 * Holds one project clause as it moves between layers, adding budget, timing, amount, split and
 * Excel-import fields to the range fields inherited from ProjectRangeDTO. Lombok generates the
 * accessors, and the one hand-written setter makes repeated row-index assignments accumulate.
 */
package com.renrelin.sip.tpm.activity.dto;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Because setRowIndexList is written by hand, Lombok generates no setter for that field, and
 * equals/hashCode also compare the inherited range fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ProjectItemDTO extends ProjectRangeDTO {

    @Schema(title = "方案id")
    private Long projectId;
    @Schema(title = "条款id")
    private Long projectItemId;
    @Schema(title = "行号")
    private Integer detailIndex;
    @Schema(title = "条款编号")
    private String itemCode;
    @Schema(title = "费用科目code")
    private String expenseTypeCode;
    @Schema(title = "预算部门编码")
    private String budgetOwnerCode;
    @Schema(title = "是否虚拟部门")
    private Boolean isVirtualDept;
    @Schema(title = "预算品牌编码")
    private String materialSeriesCode;
    @Schema(title = "渠道编码")
    private String channelCode;
    @Schema(title = "项目预算code")
    private String budgetTypeCode;
    @Schema(title = "当时可用预算")
    private BigDecimal availableTs;
    @Schema(title = "执行系统")
    private String executiveSystem;
    @Schema(title = "执行模板")
    private String executionTemplate;
    @Schema(title = "支付方式")
    private List<String> paymentType;
    @Schema(title = "开始时间")
    private LocalDate startDate;
    @Schema(title = "结束时间")
    private LocalDate endDate;
    @Schema(title = "申请截止时间")
    private LocalDate applyEndDate;

    @Schema(title = "含税金额")
    private BigDecimal amountWithTax;
    @Schema(title = "税率")
    private BigDecimal taxRate;
    @Schema(title = "未税金额")
    private BigDecimal amountWithoutTax;
    @Schema(title = "预估销量")
    private BigDecimal planGs;
    @Schema(title = "预估比率")
    private BigDecimal planRatio;
    @Schema(title = "说明")
    private String remark;
    @Schema(title = "批量拆分是否选择")
    private Boolean batchSplitChoose = Boolean.FALSE;

    @Schema(title = "方案条款执行核销要求")
    private ProjectItemExecPaymentRequireDTO requireDTO;
    @Schema(title = "条款拆分明细")
    private List<ProjectItemSplitVO> itemSplitVo;
    @Schema(title = "删除的拆分ids")
    private List<Long> splitDeletedIds;


    @Schema(title = "excel导入时行号", hidden = true)
    private List<Integer> rowIndexList;

    @Schema(title = "excel导入时错误信息", hidden = true)
    private List<String> messageList = new ArrayList<>();

    // Appends to the existing row indexes instead of replacing them once any are set
    public void setRowIndexList(List<Integer> rowIndexList) {
        // The first non-empty list is kept by reference rather than copied, so later calls add
        // into the caller's list: setting [3] and then [5] leaves [3, 5]. Passing null after rows
        // exist throws NullPointerException.
        if (CollUtil.isEmpty(this.rowIndexList)) {
            this.rowIndexList = rowIndexList;
        } else {
            this.rowIndexList.addAll(rowIndexList);
        }
    }
}
