// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.flow.api.task.vo;

import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.mp.flow.api.task.enums.FlowTaskStatus;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 流程任务详情
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FlowTaskInfoVo extends FlowTaskBaseVo {
    private Long id;
    private Long flowInstanceId;
    private String flowProjectCode;
    private String nodeKey;
    private FlowTaskStatus status;
    private String assigneeUserName;
    /**
     * 责任人（被委派/代办时与办理人不同）
     */
    private Long ownerUserId;
    private String ownerUserName;
    private Long startUserId;
    private String startUserName;
    private String opinion;
    private Date endTime;
    /**
     * 大于 FlowConstant.AUTO_COMPLETE_FLAG_NO 表示系统自动完成
     */
    private int autoCompleteFlag;
    private FlowInstanceExtDto extFields;
}
