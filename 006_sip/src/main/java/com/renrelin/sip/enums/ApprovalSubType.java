package com.renrelin.sip.enums;

/**
 * @Title:  业务审批子类型
 * @Package com.renrelin.sip.enums
 * @Description:
 *
 */
public interface ApprovalSubType {


    /**
     * Code that getStatusByCode-style lookups compare against, exactly and case-sensitively.
     */
    String getCode();


    String getMessage();
}
