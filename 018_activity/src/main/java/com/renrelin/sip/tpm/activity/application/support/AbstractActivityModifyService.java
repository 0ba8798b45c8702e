/*
 * Runs the shared modify flow for activity DTOs using activityService and saveActivity inherited
 * from the save base class. checkModifyAllowed loads the stored original and reports whether it
 * may be edited, at which stage, and with which field rules; saveModifyActivity repeats that
 * check, validates locked fields when needed, retires or deletes the original, saves the DTO under
 * the original activity code, then sets its version. Four protected hooks steer it, whose defaults
 * accept only general activities, give no rules, check nothing and never submit.
 */
package com.renrelin.sip.tpm.activity.application.support;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.base.BaseActivityDTO;
import com.renrelin.sip.tpm.activity.enums.ActivityCategoryEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyCheckVO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyFieldRuleVO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyResultVO;
import com.renrelin.sip.utils.Asserts;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 活动修改服务抽象基类。
 *
 * 草稿、修改待提交、已拒绝的活动修改后以新记录替换原记录，版本不变；
 * 已审批（含挂起）的活动修改生成新版本，原版本置为失效。
 * 活动审批过（已审批或版本大于1）后，修改需遵守各活动类型的锁定字段规则。
 */
public abstract class AbstractActivityModifyService<T extends BaseActivityDTO<? extends CommonActivityItemDTO>> extends AbstractActivitySaveService<T> {

    /**
     * Stage codes and names are copied into both check and result objects; saveModifyActivity
     * compares the code with STAGE_ADJUST_CODE to decide on a new version, so the codes must stay
     * distinct.
     */
    private static final String STAGE_DRAFT_CODE = "Draft";
    private static final String STAGE_DRAFT_NAME = "待提交修改";
    private static final String STAGE_ADJUST_CODE = "Adjust";
    private static final String STAGE_ADJUST_NAME = "审批后调整";

    private static final List<String> DRAFT_STATUS_LIST = List.of(ActivityStatusEnum.OPEN.getCode(),
            ActivityStatusEnum.RE_OPEN.getCode(), ActivityStatusEnum.REJECTED.getCode());
    private static final List<String> ADJUST_STATUS_LIST = List.of(ActivityStatusEnum.APPROVED.getCode(),
            ActivityStatusEnum.SUSPEND.getCode());

    /**
     * 校验活动是否允许修改，并返回修改阶段与字段修改规则。
     */
    protected ActivityModifyCheckVO checkModifyAllowed(Long originalActivityId) {
        ActivityInfo originalActivity = activityService.getById(originalActivityId);
        Asserts.notNull(originalActivity, "活动不存在");
        ActivityModifyCheckVO checkVO = new ActivityModifyCheckVO();
        checkVO.setOriginalActivityId(originalActivityId);
        checkVO.setStatus(originalActivity.getStatus());
        checkVO.setStatusName(ActivityStatusEnum.queryMsgByCode(originalActivity.getStatus()));
        String message = resolveNotModifyMessage(originalActivity);
        checkVO.setCanModify(message == null);
        checkVO.setMessage(message);
        if (message != null) {
            return checkVO;
        }
        // APPROVED or SUSPEND gives stage Adjust; OPEN, RE_OPEN and REJECTED, the other statuses
        // that pass the refusal check, give Draft.
        boolean adjust = ADJUST_STATUS_LIST.contains(originalActivity.getStatus());
        checkVO.setModifyStageCode(adjust ? STAGE_ADJUST_CODE : STAGE_DRAFT_CODE);
        checkVO.setModifyStageName(adjust ? STAGE_ADJUST_NAME : STAGE_DRAFT_NAME);
        // Rules are attached for Adjust-stage activities and also for Draft ones above version 1,
        // such as REJECTED at version 2; REJECTED at version 1 gets none.
        if (isApprovedBefore(originalActivity)) {
            checkVO.setFieldRuleList(resolveModifyFieldRules(originalActivity));
        }
        return checkVO;
    }

    /**
     * 保存活动修改，并根据入参决定是否继续提交。
     */
    protected ActivityModifyResultVO saveModifyActivity(T dto, Long originalActivityId, Boolean submitAfterSave) {
        Asserts.notNull(originalActivityId, "原活动ID不能为空");
        // The check is repeated so callers that skip checkModify meet the same refusal; when
        // canModify is not TRUE its message goes to Asserts.fail.
        ActivityModifyCheckVO checkVO = checkModifyAllowed(originalActivityId);
        Asserts.fail(!Boolean.TRUE.equals(checkVO.getCanModify()), checkVO.getMessage());
        ActivityInfo originalActivity = activityService.getById(originalActivityId);
        if (isApprovedBefore(originalActivity)) {
            validateModifyLockedFields(dto, originalActivity);
        }
        // Example: APPROVED version 2 gives newVersion true, the original is marked not effective,
        // and the new record is saved as RE_OPEN and set to version 3; REJECTED version 1 removes
        // the original and saves OPEN at version 1.
        boolean newVersion = STAGE_ADJUST_CODE.equals(checkVO.getModifyStageCode());
        // A missing version counts as 1, so a first adjustment yields version 2.
        int version = originalActivity.getVersion() == null ? 1 : originalActivity.getVersion();
        if (newVersion) {
            // 原版本保留，置为失效
            originalActivity.setIsEffective(false);
            activityService.updateById(originalActivity);
        } else {
            // 未生效过的修改，新记录替换原记录
            activityService.removeById(originalActivityId);
        }
        dto.setId(null);
        dto.setActivityCode(originalActivity.getActivityCode());
        // Any record past an adjustment (new version, or version above 1) restarts as RE_OPEN;
        // only a first-version draft edit returns to OPEN.
        dto.setStatus(newVersion || version > 1 ? ActivityStatusEnum.RE_OPEN.getCode() : ActivityStatusEnum.OPEN.getCode());
        Long activityId = saveActivity(dto);
        ActivityInfo activityInfo = activityService.getById(activityId);
        activityInfo.setVersion(newVersion ? version + 1 : version);
        activityService.updateById(activityInfo);

        ActivityModifyResultVO resultVO = new ActivityModifyResultVO();
        resultVO.setOriginalActivityId(originalActivityId);
        resultVO.setActivityId(activityId);
        resultVO.setActivityCode(activityInfo.getActivityCode());
        resultVO.setVersion(activityInfo.getVersion());
        resultVO.setModifyStageCode(checkVO.getModifyStageCode());
        resultVO.setModifyStageName(checkVO.getModifyStageName());
        resultVO.setNewVersion(newVersion);
        resultVO.setSubmitAfterSave(Boolean.TRUE.equals(submitAfterSave));
        // submitModifyActivity runs only when submitAfterSave is TRUE (null counts as false); the
        // default hook returns FALSE, so submitted stays false unless a subclass overrides it.
        resultVO.setSubmitted(Boolean.TRUE.equals(submitAfterSave) && Boolean.TRUE.equals(submitModifyActivity(activityId)));
        resultVO.setStatus(activityService.getById(activityId).getStatus());
        return resultVO;
    }

    /**
     * 修改保存后提交扩展点。
     */
    protected Boolean submitModifyActivity(Long activityId) {
        // Overrides must return TRUE on success, since the result's submitted flag is TRUE only
        // for a TRUE return.
        return Boolean.FALSE;
    }

    /**
     * 当前入口可修改的活动大类。
     */
    protected String getModifyActivityTypeCode() {
        // Compared with the stored activity type; a subclass for another category must override
        // this, or every modify check is refused as a type mismatch.
        return ActivityCategoryEnum.GENERAL_ACTIVITY.getCode();
    }

    /**
     * 审批过的活动修改时的字段修改规则。
     */
    protected List<ActivityModifyFieldRuleVO> resolveModifyFieldRules(ActivityInfo originalActivity) {
        return Collections.emptyList();
    }

    /**
     * 审批过的活动修改时校验锁定字段。
     */
    protected void validateModifyLockedFields(T dto, ActivityInfo originalActivity) {
    }

    /**
     * 不可修改时返回原因，可修改返回 null。
     */
    private String resolveNotModifyMessage(ActivityInfo originalActivity) {
        if (!StringUtils.equals(getModifyActivityTypeCode(), originalActivity.getType())) {
            return "活动类型不符，不能从当前入口修改";
        }
        // A null isEffective counts as not effective, so such records can never be modified.
        if (!Boolean.TRUE.equals(originalActivity.getIsEffective())) {
            return "非生效版本的活动不能修改";
        }
        if (!DRAFT_STATUS_LIST.contains(originalActivity.getStatus()) && !ADJUST_STATUS_LIST.contains(originalActivity.getStatus())) {
            return "活动状态为" + ActivityStatusEnum.queryMsgByCode(originalActivity.getStatus()) + "，不能修改";
        }
        return null;
    }

    /**
     * 活动是否审批通过过：已审批（含挂起）或已有多个版本。
     */
    private boolean isApprovedBefore(ActivityInfo activityInfo) {
        // A null version counts as single-version; e.g. REJECTED at version 2 is true, OPEN at
        // version 1 is false.
        return ADJUST_STATUS_LIST.contains(activityInfo.getStatus())
                || (activityInfo.getVersion() != null && activityInfo.getVersion() > 1);
    }
}
