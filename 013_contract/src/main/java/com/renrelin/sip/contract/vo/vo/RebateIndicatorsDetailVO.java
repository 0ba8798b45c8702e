/*
 * Carries the detail of one rebate indicator for display. Coded fields such as status and type
 * travel with their readable names. Business units and expense subjects are held as lists, and the
 * manual-confirmation models as enum constants. With callSuper set, Lombok's equals and hashCode
 * also compare the fields inherited from BaseVO.
 */
package com.renrelin.sip.contract.vo.vo;

import com.renrelin.sip.contract.enums.RebateManualConfirmModelEnum;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * @Description 返利指标详情
 */

@EqualsAndHashCode(callSuper = true)
@Data
@NoArgsConstructor
public class RebateIndicatorsDetailVO extends BaseVO {


    /** 指标编码 */
    @Schema(title = "指标编码")
    private String rebateIndicatorsCode;

    /** 状态 */
    @Schema(title = "状态")
    private String status;

    /**
     * Holds the display text that goes with the status code above.
     */
    @Schema(title = "状态名称")
    private String statusName;

    /** 指标名称 */
    @Schema(title = "指标名称")
    private String rebateIndicatorsName;

    /** 指标类型 */
    @Schema(title = "指标类型")
    private String rebateIndicatorsType;

    /** 指标类型名称 */
    @Schema(title = "指标类型名称")
    private String rebateIndicatorsTypeName;

    /** 业务单元 */
    @Schema(title = "业务单元")
    private List<CommonVO> businessZoneList;

    /** 费用科目 */
    @Schema(title = "费用科目")
    private List<ExpenseVO> expenseTypeList;

    /** 人工确认模型 */
    @Schema(title = "人工确认模型列表")
    private List<RebateManualConfirmModelEnum> rebateManualConfirmModelList;

    /** 描述 */
    @Schema(title = "描述")
    private String remark;
}
