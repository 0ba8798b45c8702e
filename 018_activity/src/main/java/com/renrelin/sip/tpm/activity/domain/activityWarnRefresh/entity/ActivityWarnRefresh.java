/*
 * Persistent record of a pending activity warning refresh, stored in the activity_warn_refresh
 * table and keyed by activity code, project code, control key and warning type. Lombok generates
 * the accessors and the no-argument and all-argument constructors, and its equality includes the
 * inherited BaseEntity fields.
 */
package com.renrelin.sip.tpm.activity.domain.activityWarnRefresh.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.model.TokenUser;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@TableName("activity_warn_refresh")
public class ActivityWarnRefresh extends BaseEntity {
    /**
     * 单据号
     */
    private String activityCode;

    /**
     * 活动类型
     */
    private String projectCode;

    /**
     * 操作的Key
     */
    private String controlKey;

    /**
     * 警告类型
     */
    private String warnType;

    /**
     * 是否删除重复的数据
     */
    private Boolean repeatIsDelete;

    /**
     * Fixes repeatIsDelete to FALSE so duplicates are kept by default, then passes the token user
     * to the inherited setOperationUser with TRUE.
     */
    public ActivityWarnRefresh(String activityCode, String projectCode, String controlKey, String warnType, TokenUser tokenUser) {
        this.activityCode = activityCode;
        this.projectCode = projectCode;
        this.controlKey = controlKey;
        this.warnType = warnType;
        this.repeatIsDelete = Boolean.FALSE;
        setOperationUser(tokenUser,Boolean.TRUE);
    }

    /**
     * Works like the five-argument form but takes repeatIsDelete from the caller, so a null
     * argument is stored as null rather than FALSE.
     */
    public ActivityWarnRefresh(String activityCode, String projectCode, String controlKey, String warnType, TokenUser tokenUser, Boolean repeatIsDelete) {
        this.activityCode = activityCode;
        this.projectCode = projectCode;
        this.controlKey = controlKey;
        this.warnType = warnType;
        this.repeatIsDelete = repeatIsDelete;
        setOperationUser(tokenUser,Boolean.TRUE);
    }
}
