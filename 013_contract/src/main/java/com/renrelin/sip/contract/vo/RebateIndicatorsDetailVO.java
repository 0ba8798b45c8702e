/*
 * Carries the details of one rebate indicator for display: its code, name, type and status, each
 * shown with a readable name, plus the business units and expense subjects it covers, its manual
 * confirmation models and a remark. Lombok generates the accessors, and equality also compares the
 * BaseVO fields.
 */
package com.renrelin.sip.contract.vo;

import com.renrelin.sip.contract.enums.RebateManualConfirmModelEnum;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @Description: 返利指标详情
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RebateIndicatorsDetailVO extends BaseVO {

    @Schema(title = "指标编码")
    private String rebateIndicatorsCode;

    @Schema(title = "状态")
    private String status;

    /**
     * Readable name paired with the status code above.
     */
    @Schema(title = "状态名称")
    private String statusName;

    @Schema(title = "指标名称")
    private String rebateIndicatorsName;

    @Schema(title = "指标类型")
    private String rebateIndicatorsType;

    @Schema(title = "指标类型名称")
    private String rebateIndicatorsTypeName;

    @Schema(title = "业务单元")
    private List<CommonVO> businessZoneList;

    @Schema(title = "费用科目")
    private List<ExpenseVO> expenseTypeList;

    /**
     * Holds enum constants rather than codes.
     */
    @Schema(title = "人工确认模型列表")
    private List<RebateManualConfirmModelEnum> rebateManualConfirmModelList;

    @Schema(title = "描述")
    private String remark;
}
