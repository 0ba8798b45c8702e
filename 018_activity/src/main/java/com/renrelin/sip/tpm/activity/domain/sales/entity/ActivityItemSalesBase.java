/*
 * Carries one activity item's sales context for a month: the item, its store, sell records and a
 * financial accrual, with Lombok generating the remaining accessors and constructors.
 */
package com.renrelin.sip.tpm.activity.domain.sales.entity;

import com.renrelin.sip.tpm.activity.domain.accrualSplit.entity.ActivityFinancialAccrual;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemStore;
import com.renrelin.sip.tpm.activity.vo.SellInfoVO;

import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ActivityItemSalesBase {
    private ActivityItem activityItem;
    private ActivityItemStore activityItemStore;

    private Integer yearMonth;
    private List<SellInfoVO> sellInfoVOS;
    private ActivityFinancialAccrual activityFinancialAccrual;

    private LocalDate startDate;
    private LocalDate endDate;

    public LocalDate getStartDate() {
        // With no explicit start date, the accrual's start date is used, so
        // activityFinancialAccrual must be set or this throws NullPointerException.
        if (startDate == null) {
            return activityFinancialAccrual.getStartDate();
        }
        return startDate;
    }

    public LocalDate getEndDate() {
        // The end date falls back to the accrual in the same way.
        if (endDate == null) {
            return activityFinancialAccrual.getEndDate();
        }
        return endDate;
    }
}
