/*
 * Names the budget business scenarios: fetching usable budget, pre-adjustment, executing an
 * adjustment, rolling it back, releasing it on cancel or rejection, and a second confirmation.
 * Lombok generates the constructor and the getters for code and name.
 */
package com.renrelin.sip.tpm.budget.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * @Description 业务场景
 *
 */
@Getter
@AllArgsConstructor
public enum BusinessTypeEnum {
    GET_USABLE_BUDGET("GET_USABLE_BUDGET","获取可用预算"),
    PRE_MODIFY_BUDGET("PRE_MODIFY_BUDGET","预调整"),
    EXECUTE_MODIFY_BUDGET("EXECUTE_MODIFY_BUDGET","执行调整"),
    ROLLBACK_MODIFY_BUDGET("ROLLBACK_MODIFY_BUDGET","调整回退"),
    RELEASE_MODIFY_BUDGET("RELEASE_MODIFY_BUDGET","取消调整/调整审批拒绝"),
    CALLBACK_MODIFY_BUDGET("CALLBACK_MODIFY_BUDGET","二次确认");

    private final String code;
    private final String name;

}
