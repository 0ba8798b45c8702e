/*
 * Converts between the ActivityItemSeriesSplit entity and CommonActivityItemSeriesSplitDTO by
 * copying fields one at a time through getters and setters. eToV and vToE build a new object from
 * one source. The list overloads run each element through those single-object methods. eCopyV and
 * vCopyE write into an object the caller already holds. Every method treats a null source as
 * nothing to do, either returning null or simply returning. The same fourteen fields move in each
 * direction, except that the single-object vToE leaves activityId and activityItemId unset.
 */
package com.renrelin.sip.tpm.activity.application.convert;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemSeriesSplit;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemSeriesSplitDTO;

import java.util.ArrayList;
import java.util.List;

public class CommonActivityItemSeriesSplitConvertImpl implements CommonActivityItemSeriesSplitConvert {

    /**
     * Builds a new DTO and passes each of the fourteen entity getter values to the matching DTO
     * setter unchanged, with no conversion or defaulting.
     */
    @Override
    public CommonActivityItemSeriesSplitDTO eToV(ActivityItemSeriesSplit activityItemSeriesSplit) {
        // A null entity gives a null DTO rather than an empty one, so callers must check the
        // result; the list overload depends on this to keep null elements in place.
        if (activityItemSeriesSplit == null) {
            return null;
        }

        CommonActivityItemSeriesSplitDTO commonActivityItemSeriesSplitDTO = new CommonActivityItemSeriesSplitDTO();

        commonActivityItemSeriesSplitDTO.setId(activityItemSeriesSplit.getId());
        commonActivityItemSeriesSplitDTO.setActivityId(activityItemSeriesSplit.getActivityId());
        commonActivityItemSeriesSplitDTO.setActivityItemId(activityItemSeriesSplit.getActivityItemId());
        commonActivityItemSeriesSplitDTO.setCompanyCode(activityItemSeriesSplit.getCompanyCode());
        commonActivityItemSeriesSplitDTO.setSoldToCode(activityItemSeriesSplit.getSoldToCode());
        commonActivityItemSeriesSplitDTO.setMainCustomerCode(activityItemSeriesSplit.getMainCustomerCode());
        commonActivityItemSeriesSplitDTO.setMainCustomerName(activityItemSeriesSplit.getMainCustomerName());
        commonActivityItemSeriesSplitDTO.setContractPolicyTypeCode(activityItemSeriesSplit.getContractPolicyTypeCode());
        commonActivityItemSeriesSplitDTO.setContractPolicyTypeName(activityItemSeriesSplit.getContractPolicyTypeName());
        commonActivityItemSeriesSplitDTO.setMaterialSeriesCode(activityItemSeriesSplit.getMaterialSeriesCode());
        commonActivityItemSeriesSplitDTO.setAllocationRatio(activityItemSeriesSplit.getAllocationRatio());
        commonActivityItemSeriesSplitDTO.setPublicCostCenterCode(activityItemSeriesSplit.getPublicCostCenterCode());
        commonActivityItemSeriesSplitDTO.setApplyAmountWithoutTax(activityItemSeriesSplit.getApplyAmountWithoutTax());
        commonActivityItemSeriesSplitDTO.setApplyAmountRate(activityItemSeriesSplit.getApplyAmountRate());

        return commonActivityItemSeriesSplitDTO;
    }

    /**
     * Maps a DTO list to an entity list of the same size and order by calling the single-object
     * vToE on each element, so every entity also lacks activityId and activityItemId. A null list
     * returns null and an empty list returns a new empty list. A null element becomes a null entry
     * instead of being skipped.
     */
    public List<ActivityItemSeriesSplit> vToE(List<CommonActivityItemSeriesSplitDTO> commonActivityItemSeriesSplitDTOList) {
        if (commonActivityItemSeriesSplitDTOList == null) {
            return null;
        }

        // Sized to the input so the list does not need to grow while it is filled.
        List<ActivityItemSeriesSplit> list = new ArrayList<ActivityItemSeriesSplit>(commonActivityItemSeriesSplitDTOList.size());
        for (CommonActivityItemSeriesSplitDTO commonActivityItemSeriesSplitDTO : commonActivityItemSeriesSplitDTOList) {
            list.add(vToE(commonActivityItemSeriesSplitDTO));
        }

        return list;
    }

    /**
     * Mirror of the list vToE: each element goes through the single-object eToV, order and size
     * are kept, a null list gives null, and null elements stay null.
     */
    public List<CommonActivityItemSeriesSplitDTO> eToV(List<ActivityItemSeriesSplit> activityItemSeriesSplitList) {
        if (activityItemSeriesSplitList == null) {
            return null;
        }

        List<CommonActivityItemSeriesSplitDTO> list = new ArrayList<CommonActivityItemSeriesSplitDTO>(activityItemSeriesSplitList.size());
        for (ActivityItemSeriesSplit activityItemSeriesSplit : activityItemSeriesSplitList) {
            list.add(eToV(activityItemSeriesSplit));
        }

        return list;
    }

    /**
     * Despite the e-to-v name, this copies all fourteen fields from the DTO into the caller's
     * existing entity, overwriting what it held, including id, activityId and activityItemId. The
     * entity must not be null; only a null DTO is handled.
     */
    @Override
    public void eCopyV(ActivityItemSeriesSplit activityItemSeriesSplit, CommonActivityItemSeriesSplitDTO commonActivityItemSeriesSplitDTO) {
        // A null DTO leaves the entity untouched instead of clearing its fields.
        if (commonActivityItemSeriesSplitDTO == null) {
            return;
        }

        activityItemSeriesSplit.setId(commonActivityItemSeriesSplitDTO.getId());
        activityItemSeriesSplit.setActivityId(commonActivityItemSeriesSplitDTO.getActivityId());
        activityItemSeriesSplit.setActivityItemId(commonActivityItemSeriesSplitDTO.getActivityItemId());
        activityItemSeriesSplit.setCompanyCode(commonActivityItemSeriesSplitDTO.getCompanyCode());
        activityItemSeriesSplit.setSoldToCode(commonActivityItemSeriesSplitDTO.getSoldToCode());
        activityItemSeriesSplit.setMainCustomerCode(commonActivityItemSeriesSplitDTO.getMainCustomerCode());
        activityItemSeriesSplit.setMainCustomerName(commonActivityItemSeriesSplitDTO.getMainCustomerName());
        activityItemSeriesSplit.setContractPolicyTypeCode(commonActivityItemSeriesSplitDTO.getContractPolicyTypeCode());
        activityItemSeriesSplit.setContractPolicyTypeName(commonActivityItemSeriesSplitDTO.getContractPolicyTypeName());
        activityItemSeriesSplit.setMaterialSeriesCode(commonActivityItemSeriesSplitDTO.getMaterialSeriesCode());
        activityItemSeriesSplit.setAllocationRatio(commonActivityItemSeriesSplitDTO.getAllocationRatio());
        activityItemSeriesSplit.setPublicCostCenterCode(commonActivityItemSeriesSplitDTO.getPublicCostCenterCode());
        activityItemSeriesSplit.setApplyAmountWithoutTax(commonActivityItemSeriesSplitDTO.getApplyAmountWithoutTax());
        activityItemSeriesSplit.setApplyAmountRate(commonActivityItemSeriesSplitDTO.getApplyAmountRate());
    }

    /**
     * Reverse of eCopyV: overwrites all fourteen fields of the caller's DTO with the entity's
     * values. The DTO must not be null; a null entity leaves the DTO unchanged.
     */
    @Override
    public void vCopyE(CommonActivityItemSeriesSplitDTO commonActivityItemSeriesSplitDTO, ActivityItemSeriesSplit activityItemSeriesSplit) {
        if (activityItemSeriesSplit == null) {
            return;
        }

        commonActivityItemSeriesSplitDTO.setId(activityItemSeriesSplit.getId());
        commonActivityItemSeriesSplitDTO.setActivityId(activityItemSeriesSplit.getActivityId());
        commonActivityItemSeriesSplitDTO.setActivityItemId(activityItemSeriesSplit.getActivityItemId());
        commonActivityItemSeriesSplitDTO.setCompanyCode(activityItemSeriesSplit.getCompanyCode());
        commonActivityItemSeriesSplitDTO.setSoldToCode(activityItemSeriesSplit.getSoldToCode());
        commonActivityItemSeriesSplitDTO.setMainCustomerCode(activityItemSeriesSplit.getMainCustomerCode());
        commonActivityItemSeriesSplitDTO.setMainCustomerName(activityItemSeriesSplit.getMainCustomerName());
        commonActivityItemSeriesSplitDTO.setContractPolicyTypeCode(activityItemSeriesSplit.getContractPolicyTypeCode());
        commonActivityItemSeriesSplitDTO.setContractPolicyTypeName(activityItemSeriesSplit.getContractPolicyTypeName());
        commonActivityItemSeriesSplitDTO.setMaterialSeriesCode(activityItemSeriesSplit.getMaterialSeriesCode());
        commonActivityItemSeriesSplitDTO.setAllocationRatio(activityItemSeriesSplit.getAllocationRatio());
        commonActivityItemSeriesSplitDTO.setPublicCostCenterCode(activityItemSeriesSplit.getPublicCostCenterCode());
        commonActivityItemSeriesSplitDTO.setApplyAmountWithoutTax(activityItemSeriesSplit.getApplyAmountWithoutTax());
        commonActivityItemSeriesSplitDTO.setApplyAmountRate(activityItemSeriesSplit.getApplyAmountRate());
    }

    /**
     * Builds a new entity from twelve of the DTO's fields. Unlike eCopyV, it does not copy
     * activityId or activityItemId, so the result carries neither link from the DTO.
     */
    @Override
    public ActivityItemSeriesSplit vToE(CommonActivityItemSeriesSplitDTO commonActivityItemSeriesSplitDTO) {
        if (commonActivityItemSeriesSplitDTO == null) {
            return null;
        }

        ActivityItemSeriesSplit activityItemSeriesSplit = new ActivityItemSeriesSplit();

        activityItemSeriesSplit.setId(commonActivityItemSeriesSplitDTO.getId());
        activityItemSeriesSplit.setCompanyCode(commonActivityItemSeriesSplitDTO.getCompanyCode());
        activityItemSeriesSplit.setSoldToCode(commonActivityItemSeriesSplitDTO.getSoldToCode());
        activityItemSeriesSplit.setMainCustomerCode(commonActivityItemSeriesSplitDTO.getMainCustomerCode());
        activityItemSeriesSplit.setMainCustomerName(commonActivityItemSeriesSplitDTO.getMainCustomerName());
        activityItemSeriesSplit.setContractPolicyTypeCode(commonActivityItemSeriesSplitDTO.getContractPolicyTypeCode());
        activityItemSeriesSplit.setContractPolicyTypeName(commonActivityItemSeriesSplitDTO.getContractPolicyTypeName());
        activityItemSeriesSplit.setMaterialSeriesCode(commonActivityItemSeriesSplitDTO.getMaterialSeriesCode());
        activityItemSeriesSplit.setAllocationRatio(commonActivityItemSeriesSplitDTO.getAllocationRatio());
        activityItemSeriesSplit.setPublicCostCenterCode(commonActivityItemSeriesSplitDTO.getPublicCostCenterCode());
        activityItemSeriesSplit.setApplyAmountWithoutTax(commonActivityItemSeriesSplitDTO.getApplyAmountWithoutTax());
        activityItemSeriesSplit.setApplyAmountRate(commonActivityItemSeriesSplitDTO.getApplyAmountRate());

        return activityItemSeriesSplit;
    }
}
