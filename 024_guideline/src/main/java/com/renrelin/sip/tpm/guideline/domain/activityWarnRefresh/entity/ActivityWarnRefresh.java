/*
 * Entity for activity_warn_refresh rows. Each row names an activity, a project and a warn type,
 * and records whether repeats are deleted. ActivityWarnInfoMapper.selectActivityWarnInfos accepts
 * lists of these as the deleted and added warnings to look up.
 */
package com.renrelin.sip.tpm.guideline.domain.activityWarnRefresh.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.renrelin.sip.base.entity.BaseEntity;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@TableName("activity_warn_refresh")
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ActivityWarnRefresh extends BaseEntity {

    private String activityCode;

    private String projectCode;

    private String controlKey;

    private String warnType;

    private Boolean repeatIsDelete;


    /**
     * Builds a record ready to insert: the id comes from IdWorker, and a single clock reading sets
     * both created and last-modified time, so the two are equal.
     */
    public ActivityWarnRefresh(String activityCode, String projectCode,String warnType, Boolean repeatIsDelete) {
        this.activityCode = activityCode;
        this.projectCode = projectCode;
        controlKey = controlKey;
        this.warnType = warnType;
        this.repeatIsDelete = repeatIsDelete;
        LocalDateTime now = LocalDateTime.now();
        setId(IdWorker.getId(this));
        setCreatedTime(now);
        setLastModifiedTime(now);
    }
}
