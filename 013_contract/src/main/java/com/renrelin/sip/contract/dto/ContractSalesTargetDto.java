/*
 * Carries one contract sales target between the API and its services: sold-to parties and product
 * ranges as lists of the sibling DTOs, a year-month with a tax-inclusive amount, and links to
 * earlier versions. Lombok @Data generates the accessors, and because callSuper is not set, its
 * equals and hashCode use only the fields declared here.
 */
package com.renrelin.sip.contract.dto;

import com.renrelin.sip.contract.vo.YearMonthAmountVO;
import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * @Description :合同销额目标
 */
@Data
@Schema(title = "合同销额目标")
public class ContractSalesTargetDto extends BaseVO {

    private static final long serialVersionUID = 1L;
    @Schema(title = "合同销额目标id")
    private Long id;

    /**
     * Rows that share this value belong to one target group, while id identifies a single row.
     */
    @Schema(title = "合同销额目标id  用来区分合同销额目标一组数据")
    private Long contractSalesTargetId;

    @Schema(title = "合同id，rebate时为null")
    private Long contractId;
    
    /**
     * Entries compare by code, type and groupName only, so needCalculate has no effect when lists
     * of them are compared or deduplicated.
     */
    @Schema(title = "售达方，rebate 只1个售达方 [{\"name\":\"\",\"code\":\"\"}]")
    private List<ContractSoldToListDTO> soldToList;

    @Schema(title = "产品范围类型 数据格式: [{\"name\":\"\",\"code\":\"\",\"materialRangeType\":\"\"}]   materialRangeType字典:material_range_type")
    private List<ContractTermRangeDTO> materialRange;

    @Schema(title = "产品范围类型 名称")
    private String materialRangeName;

    @Schema(title="产品范围金额类型集合")
    private List<YearMonthAmountVO> yearMonthAmounts;
    
    @Schema(title = "年月 ")
    private Integer yearMonth;
    @Schema(title = "金额（含税）单位：元")
    private BigDecimal amount;
    @Schema(title = "备注")
    private String remark;


    @Schema(title = "是否新增数据，布尔值类型，此值由前端传入，当审批通过后，isNew需置为false")
    private Boolean isNew;

    @Schema(title = "上一个版本主键id")
    private Long lastVersionId;
}
