/*
 * Entity for the manual_accrual table that holds one accrual amount for a financial month,
 * customer, expense account and product. It also carries the submission status, message,
 * submitter, submit time and completion time. Lombok generates the accessors, and its equality
 * includes the OtherFieldBaseEntity fields.
 */
package com.renrelin.sip.tpm.activity.domain.manualAccrual.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("manual_accrual")
public class ManualAccrual extends OtherFieldBaseEntity {
    /**
     * 编号
     */
    private String accrualCode;
    /**
     * 账务月
     */
    private Integer financialMonth;
    /**
     * 层级代码
     */
    private String hierarchyCode;
    /**
     * 经销商代码
     */
    private String customerCode;
    /**
     * 经销商名称
     */
    private String customerName;
    /**
     * 账户代码
     */
    private String expenseCode;
    /**
     * 产品代码
     */
    private String materialCode;
    /**
     * 产品名称
     */
    private String materialName;
    /**
     * 品类代码
     */
    private String categoryCode;
    /**
     * 品类名称
     */
    private String categoryName;
    /**
     * 预估活动起始
     */
    private LocalDate activityStartDate;
    /**
     * 计提金额
     */
    private BigDecimal accrualAmount;
    /**
     * 状态
     */
    private String status;
    /**
     * 消息
     */
    private String applyMessage;
    /**
     * 提交人
     */
    private String applyUser;
    /**
     * 提交日期
     */
    private LocalDateTime applyTime;
    /**
     * 完成时间
     */
    private LocalDateTime sentTime;
    /**
     * The last three fields use OpenAPI Schema titles for API documentation instead of Javadoc.
     * None of them has a TableField annotation, so they map to columns by the same default naming
     * as the other fields.
     */
    @Schema(title = "折扣类型")
    private String conditionType;
    @Schema(title = "glAccount")
    private String glAccount;
    /**
     * Together with activityStartDate, this gives the estimated activity period as date-only
     * LocalDate values, unlike the LocalDateTime apply and sent times.
     */
    @Schema(title = "活动预估结束时间")
    private LocalDate activityEndDate;
}
