/*
 * Holds the filter for the contract approval list, added to the BaseQueryDTO fields. It covers
 * contract code and name, type, customer group, rebate terms attribute, applicant, keyword,
 * approval status, a Y/N rejected flag, a sort direction, a date range and a list of flow types.
 */
package com.renrelin.sip.contract.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 合同审批列表查询参数
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "合同审批列表查询参数")
public class ContractInfoQueryDto extends BaseQueryDTO {

    @Schema(title = "合同编码")
    private String kacCode;

    @Schema(title = "合同名称")
    private String kacName;

    @Schema(title = "字典值:kac_type [年度合同 ka_contract，经销商返利 dt_rebate]")
    private String kacType;

    @Schema(title = "客户组编码")
    private String customerGroupCode;

    @Schema(title = "返利条款属性 字典值：rebate_terms_attribute")
    private String rebateTermsAttribute;

    @Schema(title = "申请人")
    private String commitUser;

    @Schema(title = "关键字")
    private String keyword;

    @Schema(title = "审批状态")
    private String status;

    @Schema(title = "是否驳回 Y/N")
    private String isReject;

    /**
     * This is a plain String, so the class itself accepts any text here, not only DESC or ASC.
     */
    @Schema(title = "排序 DESC/ASC")
    private String sort;

    /**
     * startDate and endDate are LocalDate values, so the range has day precision and no time of
     * day.
     */
    @Schema(title = "开始日期")
    private LocalDate startDate;

    @Schema(title = "结束日期")
    private LocalDate endDate;

    @Schema(title = "流程类型")
    private List<String> businessTypeList;
}
