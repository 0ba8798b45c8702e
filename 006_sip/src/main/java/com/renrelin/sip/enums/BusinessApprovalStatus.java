package com.renrelin.sip.enums;

/**
 *
 * 基础数据-审批状态字典
 */
public interface BusinessApprovalStatus {



    /**
     *  开启审批流
     */
    String OPEN = "Open";

    /**
     * 重新打开审批流
     */
    String RE_OPEN = "ReOpen";

    /**
     * 待审批(业务状态)
     */
    String WAITING = "Waiting";

    /**
     * 待审批(审批流状态)
     */
    String PENDING = "Pending";

    /**
     * 审批通过
     */
    String APPROVED = "Approved";


    /**
     * 审批拒绝
     */
    String REJECTED = "Rejected";

    /**
     * 挂起
     */
    String SUSPEND = "Suspend";
}
