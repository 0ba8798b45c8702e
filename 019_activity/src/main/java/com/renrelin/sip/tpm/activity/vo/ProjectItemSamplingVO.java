/*
 * Carries one sample-fee row of a special plan, with its sold-to and ship-to parties, delivery
 * details, tax rate, planned cost with and without tax, and a nested list of
 * ProjectItemSamplingDetailVO sample lines. Lombok @Data generates the accessors, and
 * @EqualsAndHashCode(callSuper = true) makes equality and hash code also cover fields inherited
 * from BaseOtherFieldVO.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.config.BigDecimalFourJsonSerializer;
import com.renrelin.sip.model.BaseOtherFieldVO;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @Description: 特殊方案-样品费
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(description = "特殊方案-样品费")
public class ProjectItemSamplingVO extends BaseOtherFieldVO {

    @Schema(title = "id 新增为空,编辑时有值")
    private Long id;

    @Schema(title = "售达方编码")
    private String soldToCode;

    @Schema(title = "售达方名称")
    private String soldToName;

    @Schema(title = "送达方编码")
    private String shipToCode;

    @Schema(title = "送达方名称")
    private String shipToName;

    @Schema(title = "要求到货时间")
    private LocalDate arrivalTime;

    @Schema(title = "联系人")
    private String contactPerson;

    @Schema(title = "联系电话")
    private String contactPhone;

    @Schema(title = "送货地址")
    private String deliveryAddress;

    /**
     * Written to JSON through BigDecimalFourJsonSerializer instead of Jackson's default BigDecimal
     * output, as is planTsWithoutTax; taxRate has no such annotation and keeps the default form.
     */
    @Schema(title = "预计含税费用")
    @JsonSerialize(using = BigDecimalFourJsonSerializer.class)
    private BigDecimal planTsWithTax;

    @Schema(title = "税率")
    private BigDecimal taxRate;

    @Schema(title = "预计未税费用")
    @JsonSerialize(using = BigDecimalFourJsonSerializer.class)
    private BigDecimal planTsWithoutTax;

    /**
     * Lombok's equals and hashCode compare this list element by element through List.equals.
     */
    @Schema(title = "样品集合")
    private List<ProjectItemSamplingDetailVO> samplingDetailList;

    @Schema(title = "行号")
    private Integer detailIndex;

}
