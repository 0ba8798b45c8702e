package com.renrelin.sip.closure.dto.query;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Builder;
import lombok.Data;

/**
 * 协议结案明细查询
 */
@Data
@Builder
public class ContractClosureDetailedQuery {

    /**
     * 原业务单号
     */
    @Schema(title = "原业务单号")
    private String originalBusinessCode;

    /**
     * 申请人id（自动结案的记录也通过申请人判断）
     */
    @Schema(title = "申请人id（自动结案的记录也通过申请人判断）")
    private Long applyUserId;

    /**
     * 结案类型（活动，合同，返利） ClosureTypeEnum
     */
    @Schema(title = "结案类型（活动，合同，返利）  ClosureTypeEnum")
    private String closureType;

    /**
     * 客户主体编码[售达方，KA系统，供应商]
     */
    @Schema(title = "客户主体编码[售达方，KA系统，供应商]")
    private String customerCode;

    /**
     * 费用科目编码
     */
    @Schema(title = "费用科目编码")
    private String expenseTypeCode;
    /**
     * 年月
     */
    @Schema(title = "年月")
    private Integer yearMonth;

    /**
     * 结案状态
     */
    @Schema(title = "结案状态")
    private List<String> status;
}
