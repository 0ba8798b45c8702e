// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.common.event;

import lombok.Data;

/**
 * MQ 消息体：包装一个 FlowTaskEvent
 */
@Data
public class FlowTaskFrameworkEvent {
    private FlowTaskEvent data;
}
