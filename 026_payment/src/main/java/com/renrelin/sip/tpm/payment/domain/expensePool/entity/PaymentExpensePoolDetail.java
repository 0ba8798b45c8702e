package com.renrelin.sip.tpm.payment.domain.expensePool.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.ExtraJsonObject;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 费用池应用记录
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("payment_expense_pool_detail")
public class PaymentExpensePoolDetail extends ExtraJsonObject {

    /**
     * 应用编号
     */
    @Schema(title = "应用编号")
    private String applyCode;

    /**
     * 费用池编号
     */
    @Schema(title = "费用池编号")
    private String expensePoolCode;

    /**
     * 经销商编码
     */
    @Schema(title = "经销商编码")
    private String soldToCode;

    /**
     * 经销商名称
     */
    @Schema(title = "经销商名称")
    private String soldToName;

    /**
     * 费用池类型
     */
    @Schema(title = "费用池类型")
    private String expensePoolType;

    /**
     * 项目单号
     */
    @Schema(title = "项目单号")
    private String projectCode;

    /**
     * 项目条款号
     */
    @Schema(title = "项目条款号")
    private String projectItemCode;

    /**
     * 合同号
     */
    @Schema(title = "合同号")
    private String contractCode;

    /**
     * 合同条款号
     */
    @Schema(title = "合同条款号")
    private String contractItemCode;

    /**
     * 活动单号
     */
    @Schema(title = "活动单号")
    private String activityCode;

    /**
     * 活动条款号
     */
    @Schema(title = "活动条款号")
    private String activityItemCode;

    /**
     * 结案单号
     */
    @Schema(title = "结案单号")
    private String closureCode;

    /**
     * 结案条款号
     */
    @Schema(title = "结案条款号")
    private String closureItemCode;

    /**
     * 结案类型code
     */
    @Schema(title = "结案类型code")
    private String expenseTypeCode;

    /**
     * 结案类型名称
     */
    @Schema(title = "结案类型名称")
    private String expenseTypeName;

    /**
     * 产品编码
     */
    @Schema(title = "产品编码")
    private String materialCode;

    /**
     * 产品名称
     */
    @Schema(title = "产品名称")
    private String materialName;

    /**
     * 结案日期
     */
    @Schema(title = "结案日期")
    private LocalDate closureDate;

    /**
     * 扣除代码
     */
    @Schema(title = "扣除代码")
    private String deductionCode;

    /**
     * 操作类型
     */
    @Schema(title = "操作类型")
    private String operationType;

    /**
     * 操作日期
     */
    @Schema(title = "操作日期")
    private LocalDate operationDate;

    /**
     * 应用金额
     */
    @Schema(title = "应用金额")
    private BigDecimal applyTs;
    /**
     * 应用数量
     */
    @Schema(title = "应用数量")
    private Integer applyQuantity;

}
