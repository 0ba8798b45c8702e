package com.renrelin.sip.tpm.budget.infrastructure.mq.event;

import lombok.Data;

/**
 * @Description: 基础事件定义, 事件数据放在 data 中
 */
@Data
public class BaseEvent<T> {

    /**
     * 事件数据
     */
    private T data;
}
