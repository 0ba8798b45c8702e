/*
 * Maps one log entry of a financial monthly close run, with its operation type, log text and
 * result status, to activity_financial_monthly_log. toVO exposes it together with its creator and
 * creation time.
 */
package com.renrelin.sip.tpm.activity.domain.accrualSplit.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialMonthlyLogVO;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 活动财务月结日志
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@TableName("activity_financial_monthly_log")
public class ActivityFinancialMonthlyLog extends BaseEntity {

    /**
     * 操作类型
     */
    private String operationType;
    /**
     * 日志内容
     */
    private String logTest;
    /**
     * 执行结果
     */
    private String status;

    /**
     * Copies the three own fields plus the creator name and creation time taken from BaseEntity.
     * The id is not carried into the VO.
     */
    public ActivityFinancialMonthlyLogVO toVO() {
        ActivityFinancialMonthlyLogVO vo = new ActivityFinancialMonthlyLogVO();
        vo.setOperationType(this.operationType);
        vo.setLogTest(this.logTest);
        vo.setStatus(this.status);
        vo.setCreatedUserName(this.getCreatedUserName());
        vo.setCreatedTime(this.getCreatedTime());
        return vo;
    }
}
