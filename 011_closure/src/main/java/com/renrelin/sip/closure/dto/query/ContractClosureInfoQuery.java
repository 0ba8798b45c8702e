/*
 * Holds the filter criteria for the closure application page query and inherits the shared query
 * base fields. Lombok's @Data generates the accessors and toString. With callSuper set, equals and
 * hashCode compare the inherited base fields as well as these, so two queries are equal only when
 * both sets of fields match. The Swagger Schema titles label each field in the generated API docs.
 */
package com.renrelin.sip.closure.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "结案申请页面查询")
public class ContractClosureInfoQuery extends BaseQueryDTO {
    @Schema(title = "合同id")
    private Long contractId;
    @Schema(title = "字典值:kac_type [年度合同 ka_contract，经销商返利 dt_rebate]")
    private String kacType;
    @Schema(title = "结案状态")
    private List<String> status;
    @Schema(title = "系统内条款明细[费用类型] 费用名称/返利类型")
    private String expenseTypeName;
    @Schema(title = "系统内条款明细[费用类型] 费用名称/返利类型")
    private String expenseTypeCode;
    @Schema(title = "返利名称/合同名称")
    private String kacName;
    @Schema(title = "返利名称/合同名称 code")
    private String kacCode;
    @Schema(title = "售达方名称")
    private String soldToName;
    @Schema(title = "费用归属年月")
    private Integer expenseMonth;
    @Schema(title = "客户状态")
    private String soldToStatus;
    @Schema(title = "客户编码")
    private String soldToCode;
    @Schema(title = "计算方式  系统自动/人工调整")
    private String calculationType;
    @Schema(title = "是否签约 字典值 is_or_not")
    private String isSigning;
    @Schema(title = "是否显示sku 字典值 is_or_not")
    private String isShowSku;
    /**
     * This field and actualYearMonth below have no Schema annotation, so the generated API docs
     * show them without a title.
     */
    private List<String> soldToCodeList;
    @Schema(title = "是否根据计提类型分组")
    private Boolean isGroupBYDataType;
    private Integer actualYearMonth;
    @Schema(title = "计提计算状态")
    private String contractCalculationStatus;
    @Schema(title = "售达方名称数组")
    private List<String> soldToNameList;
    @Schema(title = "开始月份")
    private Integer startMonth;
    @Schema(title = "结束月份")
    private Integer endMonth;
    @Schema(title = "客户名称（返利接收方）")
    private List<String> payToNameList;
    @Schema(title = "计提id集合，每个元素有多个accrualId,分隔")
    private List<String> accrualIdList;
    @Schema(title = "组织结构")
    private String hierarchyCode;
    @Schema(title = "选中经销商")
    private List<String> includeList;
    @Schema(title = "剔除经销商")
    private List<String> excludeList;
    @Schema(title = "支付方式")
    private String paymentMethod;
    @Schema(title = "税率")
    private BigDecimal taxRate;
    /**
     * It starts as FALSE, so a request that omits it yields false rather than null and can be
     * unboxed safely.
     */
    @Schema(title = "是否过滤人工确认未计算")
    private Boolean filterManualConfirmNotCalc = Boolean.FALSE;
}
