/*
 * Holds one expense-pool detail record for the payment module as a Lombok-generated bean on top of
 * BaseVO, each field tagged with an OpenAPI schema title. Several attributes come as a code plus
 * its display name, so callers fill both and nothing here keeps them in step.
 */
package com.renrelin.sip.tpm.payment.vo;

import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class PaymentExpensePoolDetailVO extends BaseVO {
    @Schema(title ="应用编号" )
    private String applyCode;
    @Schema(title ="费用池编号" )
    private String expensePoolCode;
    @Schema(title ="经销商编码" )
    private String soldToCode;
    @Schema(title ="经销商名称" )
    private String soldToName;
    @Schema(title ="票扣池类型" )
    private String expensePoolType;
    @Schema(title ="票扣池类型名称" )
    private String expensePoolTypeName;
    @Schema(title ="类型" )
    private String type;
    @Schema(title ="项目单号" )
    private String projectCode;
    @Schema(title ="活动单号" )
    private String activityCode;
    @Schema(title ="结案单号" )
    private String closureCode;
    @Schema(title ="结案类型code" )
    private String expenseTypeCode;
    @Schema(title ="结案类型名称" )
    private String expenseTypeName;
    @Schema(title ="产品编码" )
    private String materialCode;
    @Schema(title ="产品名称" )
    private String materialName;
    /**
     * LocalDate carries no time or zone, so only the calendar day is kept.
     */
    @Schema(title ="结案日期" )
    private LocalDate closureDate;
    @Schema(title ="扣除代码" )
    private String deductionCode;
    @Schema(title ="操作类型" )
    private String operationType;
    @Schema(title ="操作类型名称" )
    private String operationTypeName;
    @Schema(title ="操作日期" )
    private LocalDate operationDate;
    /**
     * The applied amount is a BigDecimal, which keeps decimal scale exactly, unlike double.
     */
    @Schema(title ="应用金额" )
    private BigDecimal applyTs;
    @Schema(title ="业务单元名称" )
    private String businessZoneName;

}
