/*
 * Names the message-broker exchange, routing key and queue used for budget log messages.
 */
package com.renrelin.sip.tpm.budget.constants;

public interface MQContants {

    String EXCHANGE_BUDGET_LOG_MSG = "exchange_budget_log_msg";

    String ROUTEKEY_BUDGET_LOG_MSG = "routekey_budget_log_msg";

    String QUEUE_BUDGET_LOG_MSG = "queue_budget_log_msg";
}
