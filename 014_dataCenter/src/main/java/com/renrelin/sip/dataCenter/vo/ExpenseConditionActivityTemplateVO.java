/*
 * Value object pairing an expense condition code with an activity template code and description,
 * built empty or from all three values. Equality and hash use all three fields, so two instances
 * with the same texts count as duplicates in sets or as map keys.
 */
package com.renrelin.sip.dataCenter.vo;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 *费用条款码与活动模板组成对象
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ExpenseConditionActivityTemplateVO {
    private String expenseConditionCode;

    private String activityTemplateCode;

    private String activityTemplateDescription;

    /**
     * Objects.equals lets null fields match each other, and instanceof also accepts subclasses.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExpenseConditionActivityTemplateVO)) {
            return false;
        }
        ExpenseConditionActivityTemplateVO that = (ExpenseConditionActivityTemplateVO) o;
        return Objects.equals(getExpenseConditionCode(), that.getExpenseConditionCode())
                && Objects.equals(getActivityTemplateCode(), that.getActivityTemplateCode())
                && Objects.equals(getActivityTemplateDescription(), that.getActivityTemplateDescription());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getExpenseConditionCode(), getActivityTemplateCode(), getActivityTemplateDescription());
    }


}
