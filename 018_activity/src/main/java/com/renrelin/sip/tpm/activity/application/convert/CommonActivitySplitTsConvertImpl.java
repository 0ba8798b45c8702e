/*
 * Fills a new ActivitySplitTs field by field from an ActivityInfo, an ActivityItem and a
 * CommonActivityItemSeriesSplitDTO, following the mappings declared on
 * CommonActivitySplitTsConvert; each source is read only when it is non-null.
 */
package com.renrelin.sip.tpm.activity.application.convert;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivitySplitTs;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemSeriesSplitDTO;

public class CommonActivitySplitTsConvertImpl implements CommonActivitySplitTsConvert {

    @Override
    public ActivitySplitTs toActivitySplitTs(ActivityInfo activityInfo, ActivityItem activityItem, CommonActivityItemSeriesSplitDTO seriesSplitDTO) {
        // Null comes back only when all three inputs are null. If any one input is present, an
        // object is returned carrying just that source's fields. For example, with only
        // activityItem given, activityId, activityCode, projectCode, businessZoneBitmap and
        // materialSeriesCode stay unset.
        if (activityInfo == null && activityItem == null && seriesSplitDTO == null){
            return null;
        }

        // id is never assigned here, matching the ignored id mapping on the interface.
        ActivitySplitTs activitySplitTs = new ActivitySplitTs();

        // The ActivityInfo's own id becomes activityId, alongside its codes and business zone
        // bitmap.
        if (activityInfo != null){
            activitySplitTs.setActivityId(activityInfo.getId());
            activitySplitTs.setActivityCode(activityInfo.getActivityCode());
            activitySplitTs.setProjectCode(activityInfo.getProjectCode());
            activitySplitTs.setBusinessZoneBitmap(activityInfo.getBusinessZoneBitmap());
        }

        if (activityItem != null){
            activitySplitTs.setActivityItemId(activityItem.getId());
            activitySplitTs.setActivityItemCode(activityItem.getActivityItemCode());
            activitySplitTs.setHierarchyCode(activityItem.getHierarchyCode());
            activitySplitTs.setSoldToCode(activityItem.getSoldToCode());
            activitySplitTs.setAccountGroupCode(activityItem.getAccountGroupCode());
            activitySplitTs.setVendorCode(activityItem.getVendorCode());
            activitySplitTs.setChannelCode(activityItem.getChannelCode());
            activitySplitTs.setExpenseTypeCode(activityItem.getExpenseTypeCode());
            activitySplitTs.setCommitmentItem(activityItem.getCommitmentItem());
            activitySplitTs.setBudgetOwnerVirtualCode(activityItem.getBudgetOwnerVirtualCode());
            activitySplitTs.setBudgetOwnerCode(activityItem.getBudgetOwnerCode());
            activitySplitTs.setBudgetTypeCode(activityItem.getBudgetTypeCode());
        }

        // Only materialSeriesCode is taken from the series split; its ratio and amounts are not
        // carried into ActivitySplitTs.
        if (seriesSplitDTO != null){
            activitySplitTs.setMaterialSeriesCode(seriesSplitDTO.getMaterialSeriesCode());
        }

        return activitySplitTs;
    }
}
