/*
 * Turns an ActivityInfo entity into a detail VO by copying each property with a setter, with no
 * reverse direction and no shared state.
 */
package com.renrelin.sip.tpm.activity.application.convert;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.vo.CommonActivityDetailVO;

import java.util.ArrayList;
import java.util.List;

public class CommonActivityDetailConvertImpl implements CommonActivityDetailConvert {
    public CommonActivityDetailConvertImpl() {
    }

    /**
     * Returns null for a null entity. Otherwise it builds a new VO holding the entity's zone,
     * identity, project, date, applicant, amount, remark, attachment and status values.
     */
    public CommonActivityDetailVO toDetailVO(ActivityInfo activityInfo) {
        if (activityInfo == null) {
            return null;
        } else {
            CommonActivityDetailVO detailVO = new CommonActivityDetailVO();
            List<Long> businessZoneIdList = activityInfo.getBusinessZoneIdList();
            // The zone id list is copied into a new ArrayList, so adding to or removing from one
            // list later does not change the other; the Long elements themselves are shared. A
            // null list leaves the VO's list unset rather than empty.
            if (businessZoneIdList != null) {
                detailVO.setBusinessZoneIdList(new ArrayList<>(businessZoneIdList));
            }

            detailVO.setBusinessZoneBitmap(activityInfo.getBusinessZoneBitmap());
            detailVO.setBusinessZoneId(activityInfo.getBusinessZoneId());
            detailVO.setId(activityInfo.getId());
            detailVO.setActivityCode(activityInfo.getActivityCode());
            detailVO.setType(activityInfo.getType());
            detailVO.setProjectCode(activityInfo.getProjectCode());
            detailVO.setProjectName(activityInfo.getProjectName());
            detailVO.setProjectThemeCode(activityInfo.getProjectThemeCode());
            detailVO.setProjectThemeName(activityInfo.getProjectThemeName());
            detailVO.setActivityName(activityInfo.getActivityName());
            detailVO.setActivityStartDate(activityInfo.getActivityStartDate());
            detailVO.setActivityEndDate(activityInfo.getActivityEndDate());
            detailVO.setApplyAmountWithoutTax(activityInfo.getApplyAmountWithoutTax());
            detailVO.setApplyUserId(activityInfo.getApplyUserId());
            detailVO.setApplyUserName(activityInfo.getApplyUserName());
            detailVO.setApplyCompanyCode(activityInfo.getApplyCompanyCode());
            detailVO.setApplyCompanyName(activityInfo.getApplyCompanyName());
            detailVO.setApplyDeptCode(activityInfo.getApplyDeptCode());
            detailVO.setApplyDeptName(activityInfo.getApplyDeptName());
            detailVO.setApplyTime(activityInfo.getApplyTime());
            detailVO.setRemark(activityInfo.getRemark());
            List<String> attachmentFileIds = activityInfo.getAttachmentFileIds();
            // Attachment ids follow the same rule: a fresh list when present, and nothing set when
            // the entity's list is null.
            if (attachmentFileIds != null) {
                detailVO.setAttachmentFileIds(new ArrayList<>(attachmentFileIds));
            }

            detailVO.setStatus(activityInfo.getStatus());
            return detailVO;
        }
    }
}
