/*
 * Maps one row of the exec_result_po table through MyBatis-Plus: a purchase-order line recorded
 * against an activity plan and one of its items, with vendor, material and line amounts. Lombok
 * generates the accessors and an equals/hashCode that also compares the inherited BaseEntity
 * fields.
 */
package com.renrelin.sip.tpm.activity.domain.project.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
* @描述：活动执行结果po
*/
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "exec_result_po")
@Schema(title = "活动执行结果po")
public class ExecResultPo extends BaseEntity {
    @Schema(title = "方案code")
    private String projectCode;

    @Schema(title = "方案条款code")
    private String projectItemCode;

    @Schema(title = "po单号")
    private String poCode;

    @Schema(title = "po单行号")
    private String poLineCode;

    @Schema(title = "供应商编号")
    private String vendorCode;

    @Schema(title = "供应商")
    private String vendorName;

    @Schema(title = "物料编码")
    private String materialCode;

    @Schema(title = "物料/服务名称")
    private String materialName;

    /**
     * The taxed and untaxed amounts are held separately; nothing here derives one from the other.
     */
    @Schema(title = "PO行金额（含税）")
    private BigDecimal poLineWithTaxAmount;

    @Schema(title = "PO行金额（未税）")
    private BigDecimal poLineAmount;
}
